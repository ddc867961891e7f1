package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.widget.EditText;

import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * The base of the SDK's screens.
 */
public class MCBaseActivity extends Activity {

    /** A view id by name in the app's package. */
    protected int getId(String name) {
        // Looked up by name at run time, so the ids need no R class here. The answer is 0 when no
        // id has that name.
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /** A string by name in the app's package. */
    protected String string(String name) {
        return MCHInflaterUtils.getString(this, name);
    }

    /** Whether the field holds text; when it doesn't, the player is told emptyTip. */
    protected boolean isFilled(EditText field, String emptyTip) {
        // Trimmed, so a field holding only spaces counts as empty.
        if (field.getText().toString().trim().length() == 0) {
            ToastUtil.show(this, string(emptyTip));
            return false;
        }
        return true;
    }
}
