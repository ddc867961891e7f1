/*
 * Sends the phone, code type, game, channel and device as a form-encoded POST to the send-code
 * URL, then reports the outcome to the handler. The request goes through an HttpUtils that uses
 * the cookie store shared process-wide in VerifyCodeCookisStore. setPhone and setType should be
 * called before post, and a null value is sent empty. The static helpers body and notice are
 * package-visible, and CertificateProcess also uses them, passing its own failure code.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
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
import com.weldatra.paysdk.bean.VerifyCode;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.paysdk.utils.TextUtils;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send an SMS code to a phone. The type says what the code is for:
 * "verification" and "login_warn" (device check), "login" (code login), "binding" (new bound
 * phone). Answers 49 with the VerifyCode, 50 with a message; the session's cookies are kept in
 * VerifyCodeCookisStore for the request that uses the code.
 */
public class VerificationCodeProcess {
	private static final String TAG = "VerificationCodeProcess";
	private String phone;
	private String type;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void post(final Handler handler, final Context context) {
		// With no handler nothing is sent, and the helpers below rely on this check because notice
		// does not test for null.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("type", type);
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));

		String url = MCHConstant.getInstance().getVerificationCodeUrl();
		// If the URL is empty or the body cannot be built, body has already sent 50 with the
		// parameter-error string, so post just stops.
		RequestParams params = body(map, url, handler, 50, context);
		if (params == null) {
			return;
		}
		// The store is created only once and then reused. Cookies set by this reply therefore stay
		// for the later request that relies on the same session; a fresh store on each call would
		// lose them.
		if (VerifyCodeCookisStore.cookieStore == null) {
			VerifyCodeCookisStore.cookieStore = new CookieManager().getCookieStore();
		}
		HttpUtils http = new HttpUtils();
		http.configCookieStore(VerifyCodeCookisStore.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(RequestUtil.getResponse(responseInfo));
					// Only status "1" counts as sent, and the reply's code goes to the handler
					// wrapped in a VerifyCode. Any other status passes the server's return_msg
					// string under 50.
					if ("1".equals(json.optString("status"))) {
						notice(handler, 49, new VerifyCode(json.optString("code")));
					} else {
						notice(handler, 50, json.optString("return_msg"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON is reported as 50 with the parsing-error string.
					notice(handler, 50, MCHInflaterUtils.getString(context, "youxin_parsing_data_exception"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				notice(handler, 50, MCHInflaterUtils.getString(context, "youxin_network_abnormality"));
			}
		});
	}

	/** The request body of map; null, with failWhat reported, when there is no URL or no body. */
	static RequestParams body(Map<String, String> map, String url, Handler handler, int failWhat, Context context) {
		// An encoding failure sets params to null, so the empty URL and the unbuildable body share
		// the single report below.
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(RequestParamUtil.getRequestParamString(map)));
		} catch (UnsupportedEncodingException e) {
			params = null;
		}
		// For example, if no base URL is set, every getter gives an empty string. The handler then
		// receives failWhat, such as 89 from the real-name check, and the caller returns on the
		// null result.
		if (TextUtils.isEmpty(url) || params == null) {
			notice(handler, failWhat, MCHInflaterUtils.getString(context, "youxin_parameter_exception"));
			return null;
		}
		return params;
	}

	static void notice(Handler handler, int what, Object obj) {
		// A new Message is made for every report; handler must be non-null, which both posting
		// methods check first.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
