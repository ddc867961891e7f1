/*
 * Keeps one file per user name under the SDK's files folder, holding that user's device token, to
 * mark that the user has logged in on this device. A user counts as seen here exactly when that
 * file exists. Also shows toasts with a duration the caller chooses.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.weldatra.paysdk.config.MCHConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class YouXinUtils {

    private static File deviceRecord(String username) {
        return new File(MCHConstant.YXGameSDK_File_Root_Path + "/yxsdk/device", username);
    }

    /** Records that username has logged in on this device, with the device token. */
    public static void createFile(String token, String username) {
        File file = deviceRecord(username);
        // The parent folders are created first so the first record can be written; any failure to
        // open or write the file is only logged.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(token.getBytes("UTF-8"));
        } catch (IOException e) {
            MCLog.e("YouXinUtils", "createFile failed: " + e);
        }
    }

    public static boolean checkUserLoginOnThisDevice(String username) {
        // isFile, not exists, so a folder that happens to have the user's name does not count as a
        // record.
        return deviceRecord(username).isFile();
    }

    public static void showToastMsg(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
