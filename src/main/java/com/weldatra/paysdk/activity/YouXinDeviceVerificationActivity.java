/*
 * Runs an SMS-code device check for an account whose phone and username arrive as intent extras.
 * The user asks for a code, which is sent through VerificationCodeProcess, and then submits it to
 * CheckVerificationCodeProcess. Both requests report back as Message objects, to myHandler and
 * msHandler respectively. A successful code request starts a 60-second Timer whose ticks reach the
 * UI through a separate main-thread Handler, which relabels the get-code button and later
 * re-enables it. A correct code writes a file for the username, sets result code 10 and closes the
 * activity.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.bean.VerifyCode;
import com.weldatra.paysdk.http.process.CheckVerificationCodeProcess;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.YouXinUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Override")
public class YouXinDeviceVerificationActivity extends MCBaseActivity {
	/**
	 * Set to this in onCreate; used for runtime resource lookups and as the context handed to the
	 * request processes.
	 */
	Activity context;
	/** 提示文字1 */
	private TextView youxin_deviceverification_tv1;
	/** 提示文字2 */
	private TextView youxin_deviceverification_tv2;
	/** 验证码输入框 */
	private EditText youxin_device_verification_et_code;
	/** 返回按钮 */
	private Button youxin_deviceverification_bt_back;
	/** 获取验证码按钮 */
	private Button youxin_device_verification_bt_getCode;
	/** 确认按钮 */
	private Button youxin_device_verification_bt_confirm;
	/** 剩余可输错验证码次数 */
	private int verification_count = 3;
	/** 账号 */
	private String username;
	/** 手机号 */
	private String phone;
	/** 显示的手机号 */
	private String phone_tv;

	/** 后台返回的验证码 */
	private String verifyCode = "";

	/** 倒计时计数器 */
	private int timeCount;

	boolean isCorrect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(this, "dialog_youxin_device_verification"));
		phone = getIntent().getStringExtra("phone");
		username = getIntent().getStringExtra("username");

		// Only an 11-character phone is masked, keeping its first 3 and last 4 characters, so
		// 13812345678 becomes 138xxxx5678.
		if (phone.length() == 11) {
			String startPhone = phone.substring(0, 3);
			String endPhone = phone.substring(7);
			phone_tv = startPhone + "xxxx" + endPhone;
		}

		youxin_deviceverification_tv1 = (TextView) findViewById(getId("youxin_deviceverification_tv1"));
		// String resources are found by name at runtime through getIdentifier, and the masked
		// phone fills the format placeholder of the first hint.
		youxin_deviceverification_tv1.setText(String.format(context.getResources().getString(context.getResources().getIdentifier("youxin_device_verification_msg1", "string", context.getPackageName())), phone_tv));
		youxin_deviceverification_tv2 = (TextView) findViewById(getId("youxin_deviceverification_tv2"));
		// The wrong-code hint stays hidden until the server reports a wrong code, and each new
		// code request hides it again.
		youxin_deviceverification_tv2.setVisibility(View.INVISIBLE);

		youxin_device_verification_et_code = (EditText) findViewById(getId("youxin_device_verification_et_code"));
		youxin_deviceverification_bt_back = (Button) findViewById(getId("youxin_deviceverification_bt_back"));
		youxin_deviceverification_bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		youxin_device_verification_bt_getCode = (Button) findViewById(getId("youxin_device_verification_bt_getCode"));
		youxin_device_verification_bt_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				youxin_deviceverification_tv2.setVisibility(View.INVISIBLE);
				// Disabled at once so repeated taps cannot fire several requests; it comes back on
				// an empty phone, a failed request (what 50) or the end of the countdown.
				youxin_device_verification_bt_getCode.setEnabled(false);
				if (phone.length() == 0) {
					Toast.makeText(getApplicationContext(), context.getResources().getString(context.getResources().getIdentifier("youxin_no_phone", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
					youxin_device_verification_bt_getCode.setEnabled(true);
					return;
				} else {
					VerificationCodeProcess verifyCodeProcess = new VerificationCodeProcess();
					verifyCodeProcess.setPhone(phone);
					// Type verification is the normal request; msHandler sends type login_warn
					// through this same path after repeated wrong codes.
					verifyCodeProcess.setType("verification");
					verifyCodeProcess.post(myHandler, context);
				}
			}
		});

		youxin_device_verification_bt_confirm = (Button) findViewById(getId("youxin_device_verification_bt_confirm"));
		youxin_device_verification_bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("youxin", "点击确认按钮");
				// Only empty input is rejected here; any other text is sent as typed for the
				// server to judge.
				if (youxin_device_verification_et_code.getText().toString().length() == 0) {
					Toast.makeText(context, context.getResources().getString(context.getResources().getIdentifier("youxin_verificationCode_cant_null", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
				} else {
					Log.i("youxin", "已输入验证码");
					CheckVerificationCodeProcess checkVerifyCodeProcess = new CheckVerificationCodeProcess();
					checkVerifyCodeProcess.setPhone(phone);
					checkVerifyCodeProcess.setCode(youxin_device_verification_et_code.getText().toString());
					checkVerifyCodeProcess.post(msHandler, context);
				}
			}
		});
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A VerifyCode means the code was sent: its value is kept and the countdown starts,
			// while the button stays disabled until the countdown ends.
			case 49:
				VerifyCode vc = (VerifyCode) msg.obj;
				verifyCode = vc.getCode();
				startTimer();
				Log.i("youxin", "YouXinDeviceVerificationActivity  verifyCode received");
				break;
			// The request failed, so the button is re-enabled right away and the server's message
			// is shown.
			case 50:
				String res = (String) msg.obj;
				Log.i("youxin", "YouXinDeviceVerificationActivity  res=" + res);
				youxin_device_verification_bt_getCode.setEnabled(true);
				YouXinUtils.showToastMsg(context, res, Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	private Timer timer;
	
	private void startTimer() {
		// Cancelling first keeps a resend from running two timers that would both decrement
		// timeCount.
		if (timer != null) {// 重新发送验证码时，先停掉上一次的倒计时
			timer.cancel();
		}
		timer = new Timer();
		timeCount = 60;
		// The first tick comes after 1 s, then one every 1 s on the Timer's own thread; each tick
		// only posts a message, because views must be changed on the main thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 需要做的事:发送消息
				Message message = new Message();
				message.arg1 = 0;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	/**
	 * Each tick lowers timeCount and shows it on the button, so the first tick shows 59; on the
	 * 60th tick it reaches 0, the timer is cancelled and cleared, and the button gets its original
	 * label and is enabled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				timeCount--;
				if (timeCount <= 0) {
					timer.cancel();
					timer = null;
					youxin_device_verification_bt_getCode.setEnabled(true);
					youxin_device_verification_bt_getCode.setText(context.getResources().getString(context.getResources().getIdentifier("youxin_get_code", "string", context.getPackageName())));
				} else {
					youxin_device_verification_bt_getCode.setText(String.format(context.getResources().getString(context.getResources().getIdentifier("youxin_get_code_second", "string", context.getPackageName())), timeCount));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick touches views after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Empty: pointer capture changes are ignored.
	 */
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		
	}
	
	
	/** 后台返回的输错次数 */
	private String codeRestNum;
	/**
	 * Handles check results: 104 means the code was accepted, 105 means it was wrong and obj holds
	 * the server's error count, and 50 means the request itself failed.
	 */
	public Handler msHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 104: // 验证码正确的返回结果
				String accesstoken = msg.obj.toString();
				Log.i("youxin", "验证码正确的情况下返回的信息：" + accesstoken);
				
				YouXinUtils.showToastMsg(context, context.getResources().getString(context.getResources().getIdentifier("youxin_verification_successful", "string", context.getPackageName())), Toast.LENGTH_SHORT);
				String deviceToken = "";
				// Called with the account's username once the code is accepted.
				YouXinUtils.createFile(deviceToken, username);
				
				Intent i = new Intent();
				// Result code 10 tells the caller that verification passed.
				YouXinDeviceVerificationActivity.this.setResult(10, i);
				finish();
				break;
			case 105: // 验证码错误的返回结果
				// The count arrives as a string and is parsed below; when it equals 3, a new code
				// of type login_warn is requested through myHandler, which on success restarts the
				// countdown.
				codeRestNum = msg.obj.toString();
				Log.i("youxin", "验证码错误的情况下返回的输错次数：" + codeRestNum);
				// The local counter starts at 3, so the first wrong code shows 2 in the hint; once
				// it drops below 0 the hint is no longer updated.
				verification_count--;
				if (verification_count >= 0) {
					youxin_deviceverification_tv2.setVisibility(View.VISIBLE);
					youxin_deviceverification_tv2.setText(String.format(context.getResources().getString(context.getResources().getIdentifier("youxin_device_verification_msg2", "string", context.getPackageName())), verification_count));
				}
				YouXinUtils.showToastMsg(context, context.getResources().getString(context.getResources().getIdentifier("youxin_verificationCode_incorrect", "string", context.getPackageName())), Toast.LENGTH_SHORT);
				// 错误次数达到三次，收到后台的提示
				if (Integer.parseInt(codeRestNum) == 3) {
					YouXinUtils.showToastMsg(context, context.getResources().getString(context.getResources().getIdentifier("youxin_verificationCode_invalid", "string", context.getPackageName())), Toast.LENGTH_SHORT);
					VerificationCodeProcess verifyCodeProcess = new VerificationCodeProcess();
					verifyCodeProcess.setPhone(phone);
					verifyCodeProcess.setType("login_warn");
					verifyCodeProcess.post(myHandler, context);
				}
				break;
			case 50: // 校验请求失败（网络异常等）
				YouXinUtils.showToastMsg(context, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	
}
