/*
 * Shows the logged-in account and its bound phone, lets the player bind a new phone with a
 * verification code, and logs out. Each request goes through a process object whose reply comes
 * back to one handler, which switches on msg.what. Code 1 shows the returned phone, 49 confirms
 * the code was sent, 114 shows the newly bound number, and any other code is shown as a toast.
 * Logout clears the session through MCApi and LoginModel, then reports -4 to the exit observer if
 * one is registered.
 */
package com.weldatra.paysdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldatra.open.GPExitResult;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.http.process.CheckIsBindPhoneProcess;
import com.weldatra.paysdk.http.process.UserChangeBindPhoneProcess;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * The personal centre that the floating icon opens: the account and its bound phone, a change of
 * bound phone, and logout.
 */
public class MCPersonalInfoActivity extends MCBaseActivity {

	private TextView phoneState;
	private EditText newPhoneText, codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MCHInflaterUtils.getLayout(this, "activity_mch_personal_info"));
		((TextView) findViewById(getId("text_account"))).setText(PersonalCenterModel.getInstance().channelAndGame.getAccount());
		// Kept as fields because the handler updates them after replies arrive.
		phoneState = (TextView) findViewById(getId("txt_bind_phone_state"));
		newPhoneText = (EditText) findViewById(getId("edt_bindphone"));
		codeText = (EditText) findViewById(getId("edt_cheNum"));

		CheckIsBindPhoneProcess bindInfo = new CheckIsBindPhoneProcess();
		bindInfo.setUserId(PersonalCenterModel.getInstance().getUserId());
		// Asks for the current bound phone at once; the reply lands in case 1.
		bindInfo.post(handler, this);

		findViewById(getId("btn_get_code")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFilled shows the tip and returns false for blank or whitespace-only text.
				if (!isFilled(newPhoneText, "youxin_phone_cant_null")) {
					return;
				}
				VerificationCodeProcess send = new VerificationCodeProcess();
				send.setPhone(newPhoneText.getText().toString().trim());
				// Sends type binding, where the login screen sends login.
				send.setType("binding");
				send.post(handler, MCPersonalInfoActivity.this);
			}
		});
		findViewById(getId("btn_bindphone1")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check short-circuits, so an empty phone field shows only its own tip and the
				// code field is not checked.
				if (!isFilled(newPhoneText, "youxin_phone_cant_null") || !isFilled(codeText, "youxin_verificationCode_cant_null")) {
					return;
				}
				UserChangeBindPhoneProcess change = new UserChangeBindPhoneProcess();
				change.setPhone(newPhoneText.getText().toString().trim());
				change.setCode(codeText.getText().toString().trim());
				change.post(handler, MCPersonalInfoActivity.this);
			}
		});
		findViewById(getId("btn_perifo_ext")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session and the float are cleared before the observer hears -4, so both are
				// already gone when it runs.
				MCApiFactory.getMCApi().loginout(MCPersonalInfoActivity.this);
				LoginModel.instance().logout();
				IGPExitObsv exitObsv = MCApiFactory.getMCApi().getExitObsvPerson();
				if (exitObsv != null) {
					exitObsv.onExitFinish(new GPExitResult(-4));
				}
				finish();
			}
		});
	}

	private void showPhone(String phone) {
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber(phone);
		// Null or empty shows the not-bound text; in every case the value, even an empty one, is
		// stored in the model.
		phoneState.setText(phone == null || phone.length() == 0 ? string("youxin_account_not_bind_phone") : phone);
	}

	/**
	 * The no-argument Handler takes the looper of the thread constructing the activity, which is
	 * the main thread, so replies update views there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // the bound phone, "" when none
				showPhone((String) msg.obj);
				break;
			case 49:
				ToastUtil.show(MCPersonalInfoActivity.this, string("youxin_verification_code_sent_successfully"));
				break;
			case 114:
				// Shows the number from the input field, not one from the reply.
				showPhone(newPhoneText.getText().toString().trim());
				ToastUtil.show(MCPersonalInfoActivity.this, string("youxin_bind_success"));
				break;
			default: // 0, 50, 52, 115: the message
				ToastUtil.show(MCPersonalInfoActivity.this, String.valueOf(msg.obj));
				break;
			}
		}
	};
}
