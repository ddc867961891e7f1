/*
 * Asks the server to bind a new phone number to the current user. The caller sets the new phone
 * and its verification code, then calls post(). post() builds the body with getParamStr() and
 * passes it to a UserChangeBindPhoneRequest aimed at the change-bind-phone URL, with results
 * delivered through the Handler. The current number is read from PersonalCenterModel and sent as
 * old_phone. The type key is fixed to "binding".
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.UserChangeBindPhoneRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UserChangeBindPhoneProcess {
	private static final String TAG = "UserChangeBindPhoneProcess";

	/**
	 * Both stay null until setPhone and setCode are called, and go into the map as they are.
	 */
	private String phone, code;
	/**
	 * Combines the two setter fields with user, game and channel values from the singletons and
	 * the device details from MCApiFactory, then encodes the map with RequestParamUtil.
	 */
	private String getParamStr() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("phone", phone);
		map.put("code", code);
		map.put("type", "binding");
		map.put("old_phone", PersonalCenterModel.getInstance().getPhone());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		map.put("imei",MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version",MCApiFactory.getMCApi().getOS());
		map.put("device_name",MCApiFactory.getMCApi().getPhoneModel());
		map.put("device",MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("net_operator",MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model",MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));

		// only the keys are logged, the map holds the verification code
		MCLog.e(TAG, "fun#ptb_pay params:" + map.keySet());
		return RequestParamUtil.getRequestParamString(map);
	}

	/**
	 * The body is built before the handler check, so getParamStr() runs even when handler is null.
	 * The request is sent only when both handler and params are non-null.
	 */
	public void post(Handler handler, Context context) {
		RequestParams params = new RequestParams();
		try {
			StringEntity entity = new StringEntity(getParamStr());
			params.setBodyEntity(entity);
			Log.i("youxin", "params===" + params);
		} catch (UnsupportedEncodingException e) {
			// A null params here makes the check below return without posting.
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}

		if (handler == null || params == null) {
			MCLog.e(TAG, "fun#post handler is null or url is null");
			return;
		}
		UserChangeBindPhoneRequest request = new UserChangeBindPhoneRequest(handler);
		request.post(MCHConstant.getInstance().getUserChangeBindPhoneUrl(), params, context);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
