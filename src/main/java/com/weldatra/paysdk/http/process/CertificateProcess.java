/*
 * Sends the logged-in user's real name and id number, together with the game, channel and device,
 * as a form-encoded POST to the certificate URL. The result goes back to the caller's Handler as a
 * Message. setReal_name and setIdcard should be called before post, and a value left null is sent
 * empty. Body building and failure messages reuse VerificationCodeProcess's package-level helpers,
 * so an empty URL or a body that cannot be built is reported as 89 before any request starts. The
 * reply is handled later, in the xUtils callback.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name check of the logged-in user. Answers 88 with the server's text and a data bundle
 * (age_status, msg) when the name and id number pass, 89 with a message otherwise.
 */
public class CertificateProcess {
	private static final String TAG = "CertificateProcess";
	private String real_name;
	private String idcard;

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void post(final Handler handler, final Context context) {
		// Without a handler there is nowhere to report to, so nothing is sent at all.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The user id comes from the last successful login; before any login it is null and goes
		// out as an empty value.
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("real_name", real_name);
		map.put("idcard", idcard);
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));

		String url = MCHConstant.getInstance().getCertificateUrl();
		RequestParams params = VerificationCodeProcess.body(map, url, handler, 89, context);
		// body has already sent 89 with the parameter-error string, so post only needs to stop
		// here.
		if (params == null) {
			return;
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(RequestUtil.getResponse(responseInfo));
					// Any status other than the string "1", including a missing status, counts as
					// failure and passes on the server's return_msg. For example, status "0" gives
					// 89.
					if (!"1".equals(json.optString("status"))) {
						VerificationCodeProcess.notice(handler, 89, json.optString("return_msg"));
						return;
					}
					// On success the return_msg goes in msg.obj, while age_status and msg go in
					// the Bundle, so the receiver reads both places.
					Message msg = new Message();
					msg.what = 88;
					msg.obj = json.optString("return_msg");
					Bundle data = new Bundle();
					data.putString("age_status", json.optString("age_status"));
					data.putString("msg", json.optString("msg"));
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					VerificationCodeProcess.notice(handler, 89, MCHInflaterUtils.getString(context, "youxin_parsing_data_exception"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				// A transport failure is logged and reported as 89 with the network-error string,
				// not the library's own message.
				VerificationCodeProcess.notice(handler, 89, MCHInflaterUtils.getString(context, "youxin_network_abnormality"));
			}
		});
	}
}
