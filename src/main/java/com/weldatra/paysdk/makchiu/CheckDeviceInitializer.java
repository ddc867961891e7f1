/*
 * Posts game, channel and device details to the game-switch URL and keeps the device-check setting
 * from the reply for later reads. getInstance lazily creates the single instance together with its
 * HttpUtils client. initcheckdevice builds the form string, wraps it as the POST body and fires
 * the request. The asynchronous callback decodes the Base64 JSON and stores verification_status
 * and status. Until a reply is stored, the getters return defaults: "" for the switch and "0" for
 * status.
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

public class CheckDeviceInitializer {

	private static final String LOG_TAG = CheckDeviceInitializer.class.getSimpleName();
	private static final boolean DEBUG = true;

	private static CheckDeviceInitializer instance;

	private HttpUtils http;
	private Context context;


	private CheckDeviceInitializer() {
	}

	/**
	 * The HttpUtils client is created only together with the instance, so every later call reuses
	 * that one client.
	 */
	public static CheckDeviceInitializer getInstance() {

		if (instance == null) {
			instance = new CheckDeviceInitializer();
			instance.http = new HttpUtils();
		}
		return instance;
	}

	private String checkDeviceSwitch;
	private String return_code;
	private String return_msg;
	private String status;

	public String getStatus() {
		// A status ending in "1", such as "1", is returned as-is. Null, "0" or "2" give "0".
		if(status != null && status.endsWith("1")){
			return status;
		}else{
			return "0";
		}
	}

	public String getcheckDeviceSwitch() {

		// Returns "" before any reply, and also after a reply that lacks verification_status,
		// because optString yields "" for an absent key.
		return checkDeviceSwitch != null ? checkDeviceSwitch : "";
	}

	/**
	 * Returns once the request is queued. The getters keep returning defaults or the previous
	 * reply's values until onSuccess has run.
	 */
	public void initcheckdevice(Context context) {
		this.context = context;
		String param = getParamStr();
		Log.d("youxin", "initJBY param==" + param);
		RequestParams params = new RequestParams();
		try {
			// If the entity cannot be built, params becomes null and post() is still called with
			// it.
			params.setBodyEntity(new StringEntity(param));
		} catch (UnsupportedEncodingException e) {
			params = null;
			Log.e(LOG_TAG, "fun#jby_pay UnsupportedEncodingException:" + e);
		}
		post(params);
		Log.d("youxin", "initcheckdevice url==" + MCHConstant.getInstance().getGameSwitchUrl() + " " + param);
	}


	private String getParamStr(){
		Map<String, String> map = new HashMap<String, String>();

		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		// The same device number is sent under both the device and imei keys.
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));

		Log.d("youxin", "checkdevice map params:"+map.toString());
		// The string RequestParamUtil produces from the map becomes the raw POST body.
		String paramStr = RequestParamUtil.getRequestParamString(map);
		Log.d("youxin", "getParamStr=="+paramStr);
		return paramStr;
	}


	private void post(RequestParams params) {

		http.send(HttpRequest.HttpMethod.POST, MCHConstant.getInstance().getGameSwitchUrl(), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MCLog.d(LOG_TAG, "Mak post success CheckDeviceInitializer: "+responseInfo.result);
						Log.i("youxin", "Mak post success CheckDeviceInitializer: "+responseInfo.result);
						//读不到文件，result为Unable to open file!
						if(responseInfo.result.equals("Unable to open file!")){

						}else{
							// This branch runs only when the body is not the literal "Unable to
							// open file!", and that literal reply leaves all stored fields
							// unchanged.
							Log.i("youxin","MCHConstant.getInstance()"
									+ ".getDownloadcheckdeviceUrl()==="+MCHConstant.getInstance().getGameSwitchUrl());
							try {
								String result = new String(Base64.decode(responseInfo.result), "utf-8");

								JSONObject json = new JSONObject(result);
								// Each optString call overwrites the previous value, so a reply
								// missing a key resets that field to "".
								checkDeviceSwitch = json.optString("verification_status");

								status = json.optString("status");
								return_code = json.optString("return_code");
								return_msg = json.optString("return_msg");

								Log.i("youxin", "result===" + result);
								Log.i("youxin", "checkdeviceAddress===" + checkDeviceSwitch);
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

						// A network failure is only logged, so the getters go on returning
						// defaults or the last stored reply.
						MCLog.d(LOG_TAG, "抓取失败");
					}
				});
	}

}
