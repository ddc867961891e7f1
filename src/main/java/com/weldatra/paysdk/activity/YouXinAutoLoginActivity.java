/*
 * An Android activity that signs in automatically with a saved account, counting down about two
 * seconds before it does. A background thread drives the countdown and ends it early if the
 * switch-user icon is tapped or the activity is closing. It then posts a message to handler, which
 * either opens TransparencyActivity or starts a LoginProcess with the stored credentials. Login
 * results come back through myHandler, a bound-phone check through msHandler, and device
 * verification through onActivityResult. All of these reach the running screen and the signed-in
 * user through shared static fields, so they act on the most recently created instance.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.db.YouXinUserDBManager;
import com.weldatra.paysdk.db.YouXinUserInfo;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.CheckIsBindPhoneProcess;
import com.weldatra.paysdk.http.process.LoginProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.utils.YouXinUtils;

import java.util.Collections;
import java.util.List;

public class YouXinAutoLoginActivity extends MCBaseActivity {

	/**
	 * Set true when myHandler receives a success code (1 or 103), and false when it receives code
	 * 2.
	 */
	public static boolean isAutoLoginSuccess = false;

	/**
	 * Static so that the static handlers and helper methods can start activities and read
	 * resources; each onCreate replaces it with the newest instance.
	 */
	static Activity context;
	/**
	 * Holds the last login result so that onActivityResult and the no-bind dialog can finish the
	 * sign-in after returning from other screens.
	 */
	static UserLogin loginSuccess;
	private static boolean isSavePwd;
	private static RelativeLayout youxin_auto_login_rl1;
	private TextView youxin_auto_login_account, youxin_auto_login_tv;
	private ImageView youxin_auto_login_iv_loading, youxin_auto_login_iv_switchuser;
	private List<YouXinUserInfo> userList;

	private static YouXinUserInfo firstUserInfo;

	/**
	 * Written by the countdown thread and read by handler case 3, which finishes the activity only
	 * once the countdown has ended.
	 */
	private static boolean isTimeCountComplete = false;
	/**
	 * Counts 100 ms ticks on the countdown thread, so 20 ticks take about two seconds; it is reset
	 * to 0 after the loop.
	 */
	private int count = 0;
	/**
	 * Volatile because the click listener writes it on the UI thread while the countdown thread
	 * polls it.
	 */
	private volatile boolean switchClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isSavePwd = true;
		setContentView(MCHInflaterUtils.getLayout(this, "youxin_auto_login_view"));

		youxin_auto_login_account = (TextView) findViewById(getId("youxin_auto_login_account"));
		youxin_auto_login_tv = (TextView) findViewById(getId("youxin_auto_login_tv"));
		youxin_auto_login_iv_loading = (ImageView) findViewById(getId("youxin_auto_login_iv_loading"));

		// 给加载图标添加旋转动画
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		rotate.setDuration(2000);// 设置动画持续时间
		rotate.setRepeatCount(Animation.INFINITE);// 设置重复次数
		rotate.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		rotate.setStartOffset(10);// 执行前的等待时间
		youxin_auto_login_iv_loading.setAnimation(rotate);

		youxin_auto_login_rl1 = (RelativeLayout) context.findViewById(getId("youxin_auto_login_rl1"));

		// 取消自动登陆后设置
		switchClicked = false;
		youxin_auto_login_iv_switchuser = (ImageView) findViewById(getId("youxin_auto_login_iv_switchuser"));
		youxin_auto_login_iv_switchuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchClicked = true;
			}
		});

		// Sorting uses YouXinUserInfo's natural order, and the first entry becomes the account
		// shown and used for auto-login.
		userList = YouXinUserDBManager.getInstance().getAllUserInfo();
		firstUserInfo = null;
		if (userList != null) {
			Collections.sort(userList);
			firstUserInfo = userList.get(0);

			youxin_auto_login_account.setText(String.format(
					context.getResources().getString(context.getResources().getIdentifier("youxin_auto_login_account", "string", context.getPackageName())),
					firstUserInfo.getUsername()));

			// A stored password of "0" skips auto-login entirely and goes straight to
			// TransparencyActivity, before the countdown thread is started.
			if (firstUserInfo.getPassword().equals("0")) {
				Intent loginIntent = new Intent(context, TransparencyActivity.class);
				context.startActivity(loginIntent);
				context.finish();
				return;
			}
		}

		// 开启进度条
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With a 100 ms sleep per tick, the label changes at tick 0, after about one
				// second (tick 10) and at the last tick (19).
				while (count < 20) {
					isTimeCountComplete = false;
					// Checked on each tick, so a tap on switch user or the activity closing stops
					// the countdown within about 100 ms.
					if (switchClicked || isFinishing()) {
						break;
					}
					if (count == 0) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								youxin_auto_login_tv.setText(context.getResources().getString(context.getResources().getIdentifier("youxin_2second_login", "string", context.getPackageName())));
							}
						});
					} else if (count == 10) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								youxin_auto_login_tv.setText(context.getResources().getString(context.getResources().getIdentifier("youxin_1second_login", "string", context.getPackageName())));
							}
						});
					} else if (count == 19) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								youxin_auto_login_tv.setText(context.getResources().getString(context.getResources().getIdentifier("youxin_auto_login_msg", "string", context.getPackageName())));
							}
						});
					}
					count++;
					Log.i("youxin", "count==" + count);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isTimeCountComplete = true;

				// reset
				count = 0;

				// Closing takes priority over a switch tap; otherwise a tap sends 0 (manual login
				// screen) and a full countdown sends 2 (hide the progress row and log in).
				if (isFinishing()) {// 倒计时中关闭了页面：结束这次登录
					runOnUiThread(new Runnable() {
						public void run() {
							LoginModel.instance().loginFail();
						}
					});
				} else if (switchClicked) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	// Handler
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 关闭自动登录进度条
				Log.i("youxin", "case 0");
				Intent loginIntent = new Intent(context, TransparencyActivity.class);
				context.startActivity(loginIntent);
				context.finish();
				break;
			case 1:
				Log.i("youxin", "case 1");
				startAutoLogin();
				break;
			case 2:
				Log.i("youxin", "case 2");
				youxin_auto_login_rl1.setVisibility(View.GONE);
				startAutoLogin();
				break;
			// Sent by handlerLoginResult after a successful login; if the countdown has not
			// completed yet, the activity stays open.
			case 3:
				Log.i("youxin", "case 3");
				if (isTimeCountComplete == true) {
					context.finish();
				}
				break;
			}
		}
	};

	/**
	 * firstUserInfo is null when the database returned no list, and in that case the user is sent
	 * to the manual login screen.
	 */
	private static void startAutoLogin() {
		if (firstUserInfo == null || firstUserInfo.getPassword().equals("0")) {

			Intent loginIntent = new Intent(context, TransparencyActivity.class);
			context.startActivity(loginIntent);
			context.finish();
		} else {
			doLoginAction();
		}
	}

	private static void doLoginAction() {
		String username = firstUserInfo.getUsername();
		String pwd = firstUserInfo.getPassword();
		LoginProcess loginprocess = new LoginProcess();

		loginprocess.setAccount(username);
		loginprocess.setPassword(pwd);

		// The result comes back asynchronously to myHandler as a Message whose what code selects
		// the branch.
		loginprocess.post(myHandler, context);
	}

	@SuppressLint("HandlerLeak")
	private static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 processes the result at once, while code 103 first asks the server whether a
			// phone number is bound before the login completes.
			case 1:
				isAutoLoginSuccess = true;
				Log.i("youxin", "loginActiviry LOGIN_SUCCESS");
				loginSuccess = (UserLogin) msg.obj;
				handlerLoginResult(loginSuccess);
				break;
			case 103:
				isAutoLoginSuccess = true;
				loginSuccess = (UserLogin) msg.obj;
				Log.i("youxin", "loginActiviry loginSuccess==" + loginSuccess.getAccountUserId());
				CheckIsBindPhoneProcess checkIsBindPhone = new CheckIsBindPhoneProcess();
				checkIsBindPhone.setUserId(loginSuccess.getAccountUserId());
				checkIsBindPhone.post(msHandler, context);
				Log.i("youxin", "loginActiviry LOGIN_SUCCESS");

				break;

			case 2:
				isAutoLoginSuccess = false;

				String mess = (String) msg.obj;
				// Falls back to the localized youxin_login_fail text when the server message is
				// null or empty.
				if (TextUtils.isEmpty(mess)) {
					mess = context.getResources().getString(context.getResources().getIdentifier("youxin_login_fail", "string", context.getPackageName()));
				}
				LoginModel.instance().loginFail();
				Log.i("youxin", mess);
				ToastUtil.show(context, mess);

				Intent loginIntent = new Intent(context, TransparencyActivity.class);
				context.startActivity(loginIntent);
				context.finish();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理登录返回结果
	 * 
	 * @param loginSuccess
	 */
	protected static void handlerLoginResult(UserLogin loginSuccess) {
		MCLog.w("youxin", "Account = " + loginSuccess.getUserName());
		if ("1".equals(loginSuccess.getLoginStatus())) {// 1为登录成功
			LoginModel.instance().loginSuccess(true, isSavePwd, loginSuccess);
			MCLog.w("youxin", "Account 111= " + loginSuccess.getUserName());

			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		} else {// 登录失败
			LoginModel.instance().loginFail();
			Intent loginIntent = new Intent(context, TransparencyActivity.class);
			context.startActivity(loginIntent);
			context.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the device verification screen started by msHandler, and on a
		// passing result the stored login result is processed as a normal success.
		if (requestCode == 1 && resultCode == 10) {// 设备验证通过
			handlerLoginResult(loginSuccess);
		}
	}

	/*****************************************
	 * 以下是绑定手机号逻辑判断
	 *******************************************/

	public static Handler msHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				Log.i("youxin", "登录成功，绑定的手机号是==" + msg.obj.toString());
				String phoneNumber = msg.obj.toString();
				// An empty number means no phone is bound, so a dialog is shown and its confirm
				// button completes the login through handlerLoginNoBindResult.
				if (phoneNumber.equals("")) {
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setTitle(context.getResources().getString(context.getResources().getIdentifier("youxin_tips", "string", context.getPackageName())));
					b.setMessage(context.getResources().getString(context.getResources().getIdentifier("youxin_nobind_tips", "string", context.getPackageName())));
					b.setPositiveButton(
							context.getResources().getString(context.getResources().getIdentifier("youxin_submit", "string", context.getPackageName())),
							new NoBindSubmitListener());
					b.setCancelable(true);
					b.show();

				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phone", phoneNumber);
					bundle.putString("username", loginSuccess.getUserName());
					intent.putExtras(bundle);
					intent.setClass(context, YouXinDeviceVerificationActivity.class);
					// Request code 1 is the value onActivityResult checks for before completing
					// the login.
					context.startActivityForResult(intent, 1);
				}

				break;
			case 0:
				String str = msg.obj.toString();
				Log.i("youxin", "没获取到绑定的手机号==" + str);
				// On failure only a toast is shown, and the activity stays open without completing
				// or failing the login.
				Toast.makeText(context, context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Static so that it holds no reference to an activity instance, and it reads the user from the
	 * static loginSuccess instead.
	 */
	private static class NoBindSubmitListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			handlerLoginNoBindResult(loginSuccess);
		}
	}

	/**
	 * Unlike handlerLoginResult, on success it also saves the user to the local database and
	 * creates a file named after the username, then finishes directly instead of going through
	 * handler.
	 */
	protected static void handlerLoginNoBindResult(UserLogin loginSuccess) {
		MCLog.w("youxin", "handlerLoginNoBindResult Account = " + loginSuccess.getUserName());
		if ("1".equals(loginSuccess.getLoginStatus())) {// 1为登录成功
			LoginModel.instance().loginSuccess(true, isSavePwd, loginSuccess);

			Log.i("youxin", "登录成功后添加数据库用户1");
			YouXinUserDBManager.getInstance().addNormalUserInfo(loginSuccess.getUserName(), loginSuccess.getPassword(), "0", "0", "0", "no");
			YouXinUtils.createFile("", loginSuccess.getUserName());
			context.finish();
		} else {// 登录失败
			LoginModel.instance().loginFail();
			Intent loginIntent = new Intent(context, TransparencyActivity.class);
			context.startActivity(loginIntent);
			context.finish();
		}
	}

}
