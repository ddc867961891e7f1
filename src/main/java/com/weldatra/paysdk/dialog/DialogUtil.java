/*
 * Builds a two-button message dialog. The style, layout and view ids are looked up by name in
 * appContext's package, and the Dialog itself is created on context. The caller must show the
 * returned dialog.
 */
package com.weldatra.paysdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

public class DialogUtil {

    /** A message dialog with OK and cancel; OK runs okListener, both close it. */
    public static Dialog mch_alert_msg(Context context, String title, String message, Context appContext,
                                       String okText, String cancelText, final View.OnClickListener okListener) {
        final Dialog dialog = new Dialog(context, MCHInflaterUtils.getIdByName(appContext, "style", "YouXin_Dialog"));
        dialog.setContentView(MCHInflaterUtils.getLayout(appContext, "dialog_mch_alert_main"));
        ((TextView) dialog.findViewById(MCHInflaterUtils.getControl(appContext, "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(MCHInflaterUtils.getControl(appContext, "dialog_message"))).setText(message);
        // The layout must contain views named "ok" and "cancel"; if one is missing, findViewById
        // gives null and the setText call after it throws.
        Button ok = (Button) dialog.findViewById(MCHInflaterUtils.getControl(appContext, "ok"));
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before okListener runs, so the listener always sees it
                // closing. okListener must not be null, or the click throws after the dismiss.
                dialog.dismiss();
                okListener.onClick(v);
            }
        });
        Button cancel = (Button) dialog.findViewById(MCHInflaterUtils.getControl(appContext, "cancel"));
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and does not notify the caller.
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
