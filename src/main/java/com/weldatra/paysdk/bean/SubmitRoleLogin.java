/*
 * Reports a role's login, with user, game, server, role, promoter and SDK details, through a
 * SubmitRoleLoginProcess request. The result is delivered to a SubmitRoleLoginCallback. The
 * constructor stores every value; submit sends them only when PersonalCenterModel holds a login
 * account, and the request's reply reaches the callback through an internal Handler.
 */
package com.weldatra.paysdk.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.SubmitRoleLoginCallback;
import com.weldatra.paysdk.http.process.SubmitRoleLoginProcess;
import com.weldatra.paysdk.utils.MCLog;

public class SubmitRoleLogin {
	String type;
	String user_id;
	String game_id;
	String server_id;
	String server_name;
	String role_id;
	String role_name;
	String role_level;
	String promote_id;
	String sdk_version;
	/**
	 * May be null; when it is, replies from the request are received but not passed on.
	 */
	SubmitRoleLoginCallback submitRoleLoginCallback;

	public static final String TAG = "SubmitRoleLogin";

	public SubmitRoleLogin(String type, String user_id, String game_id, String server_id,
			String server_name, String role_id, String role_name, String role_level,
			String promote_id, String sdk_version,
			SubmitRoleLoginCallback submitRoleLoginCallback) {
		// A null type is logged and left null; the field only appears in log output.
		if (type != null) {
			this.type = type;
		} else {
			MCLog.w(TAG, "#type is null");
		}
		this.user_id = user_id;
		this.game_id = game_id;
		this.server_id = server_id;
		this.server_name = server_name;
		this.role_id = role_id;
		this.role_name = role_name;
		this.role_level = role_level;
		this.promote_id = promote_id;
		this.sdk_version = sdk_version;
		this.submitRoleLoginCallback = submitRoleLoginCallback;

	}

	/**
	 * Created with the instance on the constructing thread's Looper; code 100 gives callback "0",
	 * code 101 gives "1", and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (getsubmitRoleLoginCallback() != null) {
					getsubmitRoleLoginCallback().callback("0");
				}
				break;
			case 101:
				if (getsubmitRoleLoginCallback() != null) {
					getsubmitRoleLoginCallback().callback("1");
				}
				break;
			default:
				break;
			}
		}
	};

	public void submit(Context context) {
		// Sends only when channelAndGame exists and has a non-empty account; otherwise it logs a
		// warning, and the callback never fires.
		if (PersonalCenterModel.getInstance().channelAndGame != null
				&& !TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame
						.getAccount())) {
			MCLog.w(TAG, "#type" + type);
			// 发送请求
			SubmitRoleLoginProcess ps = new SubmitRoleLoginProcess();
			// The request type is always "3", independent of the stored type.
			ps.setType("3");
			ps.setUser_id(user_id);
			ps.setGame_id(game_id);
			ps.setServer_id(server_id);
			ps.setServer_name(server_name);
			ps.setRole_id(role_id);
			ps.setRole_name(role_name);
			ps.setRole_level(role_level);
			ps.setPromote_id(promote_id);
			ps.setSdk_version(sdk_version);
			ps.post(mHandler, context);

		} else {
			MCLog.w(TAG, "请登录");
		}
	}

	/**
	 * Returns the stored callback as is, null when none was given.
	 */
	public SubmitRoleLoginCallback getsubmitRoleLoginCallback() {
		if (submitRoleLoginCallback != null) {
			return submitRoleLoginCallback;
		}
		return null;
	}

}
