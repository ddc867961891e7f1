/*
 * Runs the login screen with two paths: account and password, or phone and verification code, and
 * each path first checks for blank fields. Requests post their replies to one handler. Code 1
 * hands the UserLogin to LoginModel and closes the screen; 103 passes the reply to
 * YouXinAutoLoginActivity's statics and handler for the new-device path; 49, 2 and 50 show toasts.
 * When that path returns request code 1 with result 10, the stored login completes, and backing
 * out reports a failed login. The static screen reference is set in onCreate and cleared in
 * onDestroy.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.CheckIsBindPhoneProcess;
import com.weldatra.paysdk.http.process.CodeLoginProcess;
import com.weldatra.paysdk.http.process.LoginProcess;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * The login screen: account and password, or phone and SMS code.
 */
public class TransparencyActivity extends MCBaseActivity {

	/** The login screen on show, if any. */
	public static Activity transparencyActivity;

	private EditText accountText, passwordText, phoneText, codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout, so the static refers to this screen from the start.
		transparencyActivity = this;
		setContentView(MCHInflaterUtils.getLayout(this, "dialog_mch_platform_login"));
		accountText = (EditText) findViewById(getId("edt_mc_platform_login_account"));
		passwordText = (EditText) findViewById(getId("edt_mc_platform_login_password"));
		phoneText = (EditText) findViewById(getId("step2_edt_phone"));
		codeText = (EditText) findViewById(getId("edt_mc_platform_login_code"));

		findViewById(getId("btn_mc_platform_login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFilled(accountText, "youxin_account_cant_null") && isFilled(passwordText, "youxin_password_cant_null")) {
					LoginProcess login = new LoginProcess();
					login.setAccount(accountText.getText().toString().trim());
					// The password is sent untrimmed, so leading and trailing spaces stay part of
					// it.
					login.setPassword(passwordText.getText().toString());
					login.post(handler, TransparencyActivity.this);
				}
			}
		});
		findViewById(getId("btn_get_code")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFilled(phoneText, "youxin_phone_cant_null")) {
					VerificationCodeProcess send = new VerificationCodeProcess();
					send.setPhone(phoneText.getText().toString().trim());
					send.setType("login");
					send.post(handler, TransparencyActivity.this);
				}
			}
		});
		findViewById(getId("choose_code_login_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFilled(phoneText, "youxin_phone_cant_null") && isFilled(codeText, "youxin_verificationCode_cant_null")) {
					CodeLoginProcess login = new CodeLoginProcess();
					// The phone number goes in as the account for code login.
					login.setAccount(phoneText.getText().toString().trim());
					login.setCode(codeText.getText().toString().trim());
					login.post(handler, TransparencyActivity.this);
				}
			}
		});
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoginModel.instance().loginSuccess(true, true, (UserLogin) msg.obj);
				finish();
				break;
			case 103: // new device: the auto-login screen's bind-phone and device-verification path
				// The reply and this activity are stored in YouXinAutoLoginActivity's statics, and
				// the bind check posts to that class's handler, so this handler sees no more of
				// it.
				YouXinAutoLoginActivity.context = TransparencyActivity.this;
				YouXinAutoLoginActivity.loginSuccess = (UserLogin) msg.obj;
				CheckIsBindPhoneProcess checkIsBindPhone = new CheckIsBindPhoneProcess();
				checkIsBindPhone.setUserId(YouXinAutoLoginActivity.loginSuccess.getAccountUserId());
				checkIsBindPhone.post(YouXinAutoLoginActivity.msHandler, TransparencyActivity.this);
				break;
			case 49:
				ToastUtil.show(TransparencyActivity.this, string("youxin_verification_code_sent_successfully"));
				break;
			case 2:
			case 50:
				// These replies carry their message text as obj.
				ToastUtil.show(TransparencyActivity.this, (String) msg.obj);
				break;
			// Other codes change nothing.
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 10) { // the device code checked
			// Relies on the reply stored in case 103.
			LoginModel.instance().loginSuccess(true, true, YouXinAutoLoginActivity.loginSuccess);
			finish();
		}
	}

	@Override
	public void onBackPressed() { // closed without a login
		// The failure is reported before super finishes the screen.
		LoginModel.instance().loginFail();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked so that an older instance's destroy does not clear a newer screen.
		if (transparencyActivity == this) {
			transparencyActivity = null;
		}
	}
}
