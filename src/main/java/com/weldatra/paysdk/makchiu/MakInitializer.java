/*
 * Fetches game configuration from the JYB app-id URL, keeps the customer-service value, and checks
 * the game version against the server. initJBY stores the context, builds the device form body and
 * fires an asynchronous POST. The callback decodes the Base64 JSON and saves customerService. When
 * a local game_q version is set and differs from the server's, the callback shows a dialog whose
 * button opens game_q_url in a browser and then ends the process. The context given to initJBY is
 * the one used to build that dialog, so it must be able to host a dialog.
 */
package com.weldatra.paysdk.makchiu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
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

public class MakInitializer {

	private static final String LOG_TAG = MakInitializer.class.getSimpleName();
	private static final boolean DEBUG = true;

	private static MakInitializer instance;

	private HttpUtils http;
	private Context context;


	private MakInitializer() {
	}

	/**
	 * Lazily creates the single instance and its one HttpUtils client, which all later requests
	 * reuse.
	 */
	public static MakInitializer getInstance() {

		if (instance == null) {
			instance = new MakInitializer();
			instance.http = new HttpUtils();
		}
		return instance;
	}

	private String customerService;

	public String getCustomerService() {

		// Returns "" before a reply arrives, and also when the reply lacks customerService.
		return customerService != null ? customerService : "";
	}

	/**
	 * Returns once the request is queued. The version dialog, if any, appears later from the
	 * callback using the context stored here.
	 */
	public void initJBY(String gameAppId, Context context) {
		this.context = context;
		String param = getParamStr(gameAppId);
		Log.d("youxin", "initJBY param==" + param);
		RequestParams params = new RequestParams();
		try {
			// If the entity cannot be built, params is set to null and the request is still posted
			// with it.
			params.setBodyEntity(new StringEntity(param));
		} catch (UnsupportedEncodingException e) {
			params = null;
			Log.e(LOG_TAG, "fun#jby_pay UnsupportedEncodingException:" + e);
		}
		post(params);
		Log.d("youxin", "3213123123123" + MCHConstant.getInstance().getJybAppIdUrl() + " " + param);
	}


	private String getParamStr(String gameAppId){
		Map<String, String> map = new HashMap<String, String>();

		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		// The same device number is sent as both device and imei.
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));

		Log.d("youxin", "fun#ptb_pay params:"+map.toString());
		// The RequestParamUtil string built from this map is the entire POST body.
		String paramStr = RequestParamUtil.getRequestParamString(map);
		Log.d("youxin", "getParamStr=="+paramStr);
		return paramStr;
	}


	private void post(RequestParams params) {

		http.send(HttpRequest.HttpMethod.POST, MCHConstant.getInstance().getJybAppIdUrl(), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MCLog.d(LOG_TAG, "Mak post success MakInitializer: "+responseInfo.result);
						Log.i("youxin", "Mak post success MakInitializer: "+responseInfo.result);
						//读不到文件，result为Unable to open file!
						if(responseInfo.result.equals("Unable to open file!")){

						}else{
							// Runs only when the body is not the literal "Unable to open file!".
							// That reply changes nothing, including customerService.
							Log.i("youxin","MCHConstant.getInstance()"
									+ ".getJybAppIdUrl()==="+MCHConstant.getInstance().getJybAppIdUrl());
							try {
								String result = new String(Base64.decode(responseInfo.result), "utf-8");
								Log.i("youxin", "result customerService===" + result);

								JSONObject json = new JSONObject(result);
								// optString returns "" for a missing key, so each reply replaces
								// the previous value.
								customerService = json.optString("customerService");


								Log.i("youxin", "customerService===" + customerService);

								//检查版本号
								String versionCode = json.optString("game_q_version");
								// Declared final so the dialog's click listener can read it after
								// this method returns.
								final String downloadAddress = json.optString("game_q_url");
								MCLog.d("MakLog", "get download Address from json: " + downloadAddress);
								Log.i("youxin", "result===" + result);
								// With no local version set, no version check runs, and the debug
								// log below is skipped too. Example: local "3" with server "4"
								// shows the dialog, while local "3" with server "3" or "" shows
								// nothing.
								if(!TextUtils.isEmpty(ChannelAndGameInfo.getInstance().getGameQVersion()))
								{
									// Any difference from a version the server gives counts; a reply
									// without game_q_version prompts nothing.
									if(!TextUtils.isEmpty(versionCode) && !ChannelAndGameInfo.getInstance().getGameQVersion().equals(versionCode))//版本号不一致提示下载新版本
									{
										MCLog.d("MakInitializer"," current code: " +ChannelAndGameInfo.getInstance().getGameQVersion() + " new Version: " + versionCode);

										// The title, message and button text are looked up by
										// resource name in the host package, so the three strings
										// must exist there or getString throws.
										AlertDialog msgDialog = new AlertDialog.Builder(context)
												.setTitle(context.getResources().getString(
														context.getResources().getIdentifier(
																"youxin_find_new_version", "string",
																context.getPackageName())))
												.setMessage(context.getResources().getString(
														context.getResources().getIdentifier(
																"youxin_download_new_version", "string",
																context.getPackageName())))
												.setPositiveButton(
														context.getResources().getString(
																context.getResources().getIdentifier(
																		"string_submit_fanwei", "string",
																		context.getPackageName())),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																				int which) {
																// The browser is started before the process is
																// killed, so the download page opens outside this
																// app.
																Intent browserIntent = new Intent(Intent.ACTION_VIEW,
																		Uri.parse(downloadAddress));
																context.startActivity(browserIntent);
																// The app terminates right after the browser is
																// launched, so the user cannot continue with the
																// outdated version from this dialog.
																Process.killProcess(Process.myPid());
																System.exit(1);
															}
														}
												)
												.create();
										// The dialog sets no negative button, so the only button
										// offered leads to the download and exit.
										msgDialog.show();
									}
									if (DEBUG) {
										MCLog.e(LOG_TAG, "onSuccess: result = " + result);
									}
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

						// A network failure is only logged, so no version check takes place for
						// this call.
						MCLog.d(LOG_TAG, "抓取失败");
					}
				});
	}

}
