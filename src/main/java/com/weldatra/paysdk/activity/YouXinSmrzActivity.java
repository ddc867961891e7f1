/*
 * Collects a real name and an 18-character ID number, submits them through CertificateProcess and
 * reports the outcome to the real-name callback taken from MCApiFactory. A success message (88)
 * stores the age fields, calls onSuccess and finishes. A failure message (89) shows the server's
 * text, calls onFailed(-1002) and leaves the screen open for another try. The close button is
 * hidden in onCreate and onBackPressed does nothing, so in the shown code finish runs only on
 * success.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.http.process.CertificateProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.ToastUtil;

public class YouXinSmrzActivity extends MCBaseActivity {
	private Activity context;
	
	/** 实名认证的提示信息 */
	private TextView youxin_smrz_tv_msg;
	/** 真实姓名输入框 */
	private EditText youxin_smrz_et_name;
	/** 身份证号码输入框 */
	private EditText youxin_smrz_et_numbers;
	/** '马上认证'按钮 */
	private Button youxin_smrz_bt_confirm;
	/** 右上角的'关闭'按钮 */
	private Button youxin_smrz_bt_close;

	/**
	 * Static, so the token read from the intent is shared by every instance of this activity.
	 */
	private static String accesstoken;
	private int flag;
	private String age_status;
	private String age_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MCHInflaterUtils.getLayout(this, "youxin_smrz_view"));
		accesstoken = getIntent().getStringExtra("YouXin_AccessToken");
		// Defaults to 1 when the caller passes no flag extra.
		flag = getIntent().getIntExtra("YouXin_Identify_Flag", 1);
		
		youxin_smrz_bt_close = (Button) findViewById(getId("youxin_smrz_bt_close"));
		youxin_smrz_bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports failure code -1003 to the callback before closing.
				MCApiFactory.getMCApi().getSmrzCallback().onFailed(-1003);
				finish();
			}
		});
		youxin_smrz_tv_msg = (TextView) findViewById(getId("youxin_smrz_tv_msg"));
		youxin_smrz_et_name = (EditText) findViewById(getId("youxin_smrz_et_name"));
		youxin_smrz_et_numbers = (EditText) findViewById(getId("youxin_smrz_et_numbers"));
		youxin_smrz_bt_confirm = (Button) findViewById(getId("youxin_smrz_bt_confirm"));
		youxin_smrz_bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAuth();
			}
		});
		// 屏蔽关闭
		youxin_smrz_bt_close.setVisibility(View.GONE);
	}

	/**
	 * Checks run in order and stop at the first failure: empty name, then empty ID, then an ID
	 * whose trimmed length is not exactly 18, so a 17-character ID gets the incorrect-number
	 * message.
	 */
	private void startAuth() {
		if (youxin_smrz_et_name.getText().toString().trim().length() == 0) {
			Toast.makeText(this, context.getResources().getString(context.getResources().getIdentifier("youxin_input_name", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
		} else if (youxin_smrz_et_numbers.getText().toString().trim().length() == 0) {
			Toast.makeText(this, context.getResources().getString(context.getResources().getIdentifier("youxin_input_id_number", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
		} else if (youxin_smrz_et_numbers.getText().toString().trim().length() != 18) {
			Toast.makeText(this, context.getResources().getString(context.getResources().getIdentifier("youxin_id_number_incorrect", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
		} else {
			CertificateProcess cp = new CertificateProcess();
			// The trimmed values are sent, the same ones that passed the checks above.
			cp.setReal_name(youxin_smrz_et_name.getText().toString().trim());
			cp.setIdcard(youxin_smrz_et_numbers.getText().toString().trim());
			cp.post(mHandler, context);
		}
	}

	/**
	 * Runs on the main thread, so calling finish and the SDK callback from here is done on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 88:
				Log.d("youxin", "showShiMingRenZhengView 000111");
				Log.d("youxin", "showShiMingRenZhengView 0000000 ");
				Bundle bundle = msg.getData();
				// Both values come from the message's Bundle and are kept in fields, while the
				// callback only receives the fixed string success.
				age_status = bundle.getString("age_status");
				age_msg = bundle.getString("msg");
				Log.d("youxin", "showShiMingRenZhengView 0000000 " + age_status + "===" + age_msg);
				Log.d("youxin", "showShiMingRenZhengView 111111111 ");
				MCApiFactory.getMCApi().getSmrzCallback().onSuccess("success");
				finish();
				
				break;
			case 89:
				ToastUtil.show(context, (String) msg.obj);
				// The activity does not finish here, so the user can correct the input and submit
				// again.
				MCApiFactory.getMCApi().getSmrzCallback().onFailed(-1002);
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the back key; returning false without calling super leaves the event unhandled
		// here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.d("kxd", "KEYCODE_BACK");
		}
		return false;
	}

	/**
	 * Left empty, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

}
