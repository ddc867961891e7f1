/*
 * Posts game, channel and device details to the logo-download URL and caches the returned branding
 * and agreement settings on a lazily created singleton. initLogo builds the form string, wraps it
 * as the POST body and fires the request asynchronously. The callback decodes the Base64 reply,
 * parses it as JSON and stores the logo, icon, agreement URLs and the login and register flags.
 * Callers read these through the getters, which return "" or "0" defaults until a reply has been
 * stored. getLogin_status and getRegister_status are the exception: they stay null until then.
 */
package com.weldatra.paysdk.makchiu;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.Base64;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoInitializer {

	private static final String LOG_TAG = LogoInitializer.class.getSimpleName();
	private static final boolean DEBUG = true;

	private static LogoInitializer instance;

	private HttpUtils http;
	private Context context;
	private String logoAddress;
	private String userAgreementAddress;
	private String yinsiAgreementAddress;
	private String iconAddress;
	private String return_code;
	private String return_msg;
	private String status;

	/**
	 * Raw flags from the reply, with no default; both are null before the first parsed response.
	 */
	private String login_status;
	private String register_status;

	public String getLogin_status() {
		return login_status;
	}

	public String getRegister_status() {
		return register_status;
	}

	public String getStatus() {
		// A status ending in "1" is returned as-is, for example "1". Any other value, or null,
		// yields "0".
		if(status != null && status.endsWith("1")){
			return status;
		}else{
			return "0";
		}
	}

	public String getLogoAddress() {

		// The logo address comes from the reply's "data" key. It is "" before any reply or when
		// that key is absent.
		return logoAddress != null ? logoAddress : "";
	}

	public String getUserAgreementAddress() {
		return userAgreementAddress != null ? userAgreementAddress : "";

	}

	public String getYinsiAgreementAddress() {
		return yinsiAgreementAddress != null ? yinsiAgreementAddress : "";

	}

	public String getIconAddress() {
		return iconAddress != null ? iconAddress : "";
	}

	private LogoInitializer() {
	}

	/**
	 * The HttpUtils client is built only when the instance is first created, so every request from
	 * this class shares it.
	 */
	public static LogoInitializer getInstance() {

		if (instance == null) {
			instance = new LogoInitializer();
			instance.http = new HttpUtils();
		}
		return instance;
	}

	/**
	 * Returns as soon as the request is queued. Values become readable only after the callback
	 * stores them.
	 */
	public void initLogo(Context context) {
		this.context = context;
		String param = getParamStr();
		Log.d("youxin", "initJBY param==" + param);
		RequestParams params = new RequestParams();
		try {
			// If the body entity cannot be built, params becomes null and the request is still
			// sent with it.
			params.setBodyEntity(new StringEntity(param));
		} catch (UnsupportedEncodingException e) {
			params = null;
			Log.e(LOG_TAG, "fun#jby_pay UnsupportedEncodingException:" + e);
		}
		post(params);
	}

	private String getParamStr(){
		Map<String, String> map = new HashMap<String, String>();

		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		// The device number fills both the device and imei keys.
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));

		Log.d("youxin", "logo map params:"+map.toString());
		// The string RequestParamUtil builds from the map is sent unchanged as the request body.
		String paramStr = RequestParamUtil.getRequestParamString(map);
		Log.d("youxin", "getParamStr=="+paramStr);
		return paramStr;
	}

	private void post(RequestParams params) {
		http.send(HttpRequest.HttpMethod.POST, MCHConstant.getInstance().getDownloadLogoUrl(), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MCLog.d(LOG_TAG, "Mak post success LogoInitializer: "+responseInfo.result);
						Log.i("youxin", "Mak post success LogoInitializer: "+responseInfo.result);
						//读不到文件，result为Unable to open file!
						if(responseInfo.result.equals("Unable to open file!")){

						}else{
							// This branch runs only when the body is not the literal "Unable to
							// open file!", and that literal reply leaves all cached values
							// untouched.
							Log.i("youxin","MCHConstant.getInstance()"
									+ ".getDownloadLogoUrl()==="+MCHConstant.getInstance().getDownloadLogoUrl());
							try {
								String result = new String(Base64.decode(responseInfo.result), "utf-8");

								JSONObject json = new JSONObject(result);
								// optString returns "" for absent keys, so each reply fully
								// replaces the previous values, blanking any key it omits.
								logoAddress = json.optString("data");

								status = json.optString("status");
								return_code = json.optString("return_code");
								return_msg = json.optString("return_msg");
								// The icon, pact_url and privacy_url values fill the icon and two
								// agreement addresses that the getters expose.
								iconAddress = json.optString("icon");
								userAgreementAddress = json.optString("pact_url");
								yinsiAgreementAddress = json.optString("privacy_url");
								// For these two fields an absent key becomes "", whereas before
								// any reply the getters return null.
								login_status = json.optString("login_status");
								register_status = json.optString("register_status");

								Log.i("youxin", "result===" + result);
								Log.i("youxin", "logoAddress===" + logoAddress);
								Log.i("youxin", "iconAddress===" + iconAddress);
								Log.i("youxin", "userAgreementAddress===" + userAgreementAddress);
								Log.i("youxin", "yinsiAgreementAddress===" + yinsiAgreementAddress);
								Log.i("youxin", "login_status===" + login_status);
								Log.i("youxin", "register_status===" + register_status);
								if (DEBUG) {
									MCLog.e(LOG_TAG, "onSuccess: result = " + result);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}


					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// A network failure is only logged, so the getters keep their defaults or
						// the last stored reply.
						MCLog.d(LOG_TAG, "抓取失败");
					}
				});
	}

}
