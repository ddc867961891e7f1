/*
 * Makes sure a separate companion package, named by payPckName, is installed at an accepted
 * version before the caller goes on. checkMCHControlIsCurrent is the entry point. When the package
 * is missing, it starts a background thread that copies the bundled asset to external storage and
 * opens the system installer. When the installed version is out of range, it shows a dialog whose
 * confirm button opens the system uninstall screen. Each failing path also finishes the shared
 * TransparencyActivity instance and sets FlagControl.flag to true before returning false.
 */
package com.weldatra.paysdk.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.utils.ApkInfo;
import com.weldatra.paysdk.utils.MCLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ControlInstallUtils {
	private static final String TAG = "ControlInstallUtils";
	// apk 名字
	private static final String payName = "mchcontrol";
	private static final String apkName = payName + ".apk";
	// apk安装路径
	private static final String CONTROL_INSTALL_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + apkName;
	// apk 版本
	private static final int controlVersionCode = 4;
	// apk包名
	public static final String payPckName = "app.webchat.payments.agree";

	/**
	 * 用于检测mchControl插件是否是最新
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkMCHControlIsCurrent(final Context context) {
		// True comes back only when the package is installed and its version passes
		// isReinstallMCHControl; a null context gives false without touching the package.
		if (context == null) {
			closeTransparentActivity();
			FlagControl.flag = true;
			return false;
		}
		// 判断mchControl是否安装
		if (!isInstallMCHControl(context)) {
			// The install runs asynchronously, so false is returned before the copy finishes, and
			// a later call is needed to get true.
			installMCHControl(context);
			closeTransparentActivity();
			FlagControl.flag = true;
			return false;
		} else {
			if (isReinstallMCHControl(context)) {
				// Dialog title, message and button labels are looked up by resource name at
				// runtime, so the host app must define those string resources.
				DialogUtil.mch_alert_msg(context,
						context.getResources().getString(
								context.getResources().getIdentifier(
										"string_tip_fanwei", "string",
										context.getPackageName())),
						context.getResources().getString(
								context.getResources().getIdentifier(
										"youxin_reinstall_pay_widget",
										"string", context.getPackageName())),
						context.getApplicationContext(), context
								.getResources().getString(
										context.getResources().getIdentifier(
												"string_submit_fanwei",
												"string",
												context.getPackageName())),
						context.getResources().getString(
								context.getResources().getIdentifier(
										"string_cancel_fanwei",
										"string", context.getPackageName())), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								uninstall(context);
							}
						}).show();
				closeTransparentActivity();
				FlagControl.flag = true;
				return false;
			}
		}
		return true;

	}

	private static void closeTransparentActivity() {
		if (TransparencyActivity.transparencyActivity != null
				&& !TransparencyActivity.transparencyActivity.isFinishing()) {
			TransparencyActivity.transparencyActivity.finish();
		}
	}

	/**
	 * 把安装包拷贝到SD卡
	 * 
	 * @param context
	 * @return
	 */

	public static boolean copyApkFromAssets(Context context) {
		boolean copyIsFinish = false;

		// Without write permission, nothing is copied and false is returned.
		if (!checkAppFilePermission(context)) {

			return copyIsFinish;
		}
		try {
			MCLog.w(TAG, "fun#copyApkFromAssets#fileName:" + payName + ", apk:"
					+ CONTROL_INSTALL_PATH);
			// The asset is opened by its name without an extension and written under the .apk
			// path; try-with-resources closes both streams even when the copy fails.
			try (InputStream input = context.getAssets().open(payName);
					FileOutputStream fos = new FileOutputStream(new File(
							CONTROL_INSTALL_PATH))) {
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((count = input.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			}

			// 拷贝完成后调用系统的安装程序进行安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a context that may not be an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + CONTROL_INSTALL_PATH),
					"application/vnd.android.package-archive");
			context.startActivity(intent);

			// Set only after both the copy and the installer launch succeed; any IOException
			// leaves it false.
			copyIsFinish = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	/**
	 * 从assets复制插件到安装文件夹必须具有读写权限
	 * 
	 * @return
	 */
	private static boolean checkAppFilePermission(Context context) {
		boolean isAuth = false;// 无权限
		try {
			// SD卡写权限
			int permission = ContextCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// When permission is missing, this branch casts the context to Activity, asks for it
			// with request code 1 and returns false at once, so the user's answer only counts on a
			// later call.
			if (permission != PackageManager.PERMISSION_GRANTED) {// SD卡写权限
				ActivityCompat.requestPermissions((Activity) context,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);// 没有授权，弹窗提示用户授权
			} else {
				isAuth = true;// 有权限
			}

		} catch (IllegalArgumentException e) {

		}
		return isAuth;
	}

	/**
	 * 删除安装包
	 */
	public static void deletePay() {
		// 获取安装路径
		File file = new File(CONTROL_INSTALL_PATH);
		// 开始删除文件和文件夹
		deleteFile(file);
	}

	/**
	 * Recurses into directories and deletes each regular file it reaches; a path that does not
	 * exist is ignored.
	 */
	private static void deleteFile(File file) {
		// 判断是否是存在
		if (file.exists()) {
			// 判断是否为文件
			if (file.isFile()) {
				// 删文件
				file.delete();
			} else if (file.isDirectory()) {
				// 删除文件夹
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
	}

	/**
	 * 检测控制插件是否需要更行
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isReinstallMCHControl(Context context) {
		// 需要更行
		boolean isReinstall = true;
		try {

			int installedVersionCode = ApkInfo.versionCode(context, payPckName);
			// The accepted range is 4 to 1000 inclusive: an installed version of 3 or 1001 needs a
			// reinstall, while 4 does not. Any exception from the lookup also leaves isReinstall
			// true.
			if (controlVersionCode <= installedVersionCode
					&& installedVersionCode <= 1000) {
				isReinstall = false;
			}
		} catch (Exception e) {
		}
		return isReinstall;
	}

	/**
	 * 从assets目录下复制apk到sdcard中并安装
	 * 
	 * @param context
	 */
	private static void installMCHControl(final Context context) {
		// The copy and the installer launch run on a new thread; nothing waits for that thread or
		// reports its result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				copyApkFromAssets(context);
			}
		}).start();

	}

	/**
	 * 卸载当前apk
	 * 
	 * @param context
	 */
	private static void uninstall(Context context) {

		if (context != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DELETE);
			// The package: URI names the package for the system uninstall prompt, which the user
			// still has to confirm.
			intent.setData(Uri.parse("package:" + payPckName));
			context.startActivity(intent);
		}

	}

	/**
	 * 检出mchControl是否安装
	 * 
	 * @param context
	 * @return true 安装
	 */
	private static boolean isInstallMCHControl(Context context) {
		ApplicationInfo applicationInfo;
		try {
			// GET_UNINSTALLED_PACKAGES also matches a package removed with its data kept; only
			// NameNotFoundException is treated as not installed.
			applicationInfo = context.getPackageManager().getApplicationInfo(
					payPckName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		if (applicationInfo == null) {
			return false;
		} else {
			return true;
		}
	}

}
