/*
 * Posts params to query an order's payment status and reports the result as Handler messages. The
 * reply is Base64 text that decodes to UTF-8 JSON. Status "1" combined with a return_msg ending in
 * "success" sends what 1. A return_msg ending in "fail", or any other status, sends what 0.
 * Decode, parse or transport failures send what 0 with a network-error text, and missing url or
 * params send what 50. The parsed fields are held on the instance and overwritten by each
 * successful parse.
 */
package com.weldatra.paysdk.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.Base64;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderStatusRequest {
	
	HttpUtils http = new HttpUtils();
	Handler mHandler;
	private static final String TAG = "youxin";
	/**
	 * Set only by a successful parse, and left unchanged when a later reply cannot be decoded.
	 */
	private String payStatus;
	private String return_code;
	private String return_msg;

	/**
	 * 构造函数
	 */
	public CheckOrderStatusRequest(Handler handler){
		if(handler!=null){
			this.mHandler = handler;
		}
	}
	public void post(String url, RequestParams params, final Context context){
		if(!TextUtils.isEmpty(url)&&params!=null){

			MCLog.e(TAG, "fun#post url = "+url);
			// A zero expiry keeps the xUtils cache from serving a stale status for a repeated
			// query.
			http.configCurrentHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "Mak post success : "+responseInfo.result);
					if(!responseInfo.result.equals("Unable to open file!")){
						Log.i(TAG, "MCHConstant.getInstance().getCheckOrderStatusUrl()==="+MCHConstant.getInstance().getCheckOrderStatusUrl());
						try {
							// Decodes Base64, then reads the bytes as UTF-8 JSON.
							String result = new String(Base64.decode(responseInfo.result), "utf-8");
							JSONObject obj = new JSONObject(result);

							payStatus = obj.optString("status");
							return_code = obj.optString("return_code");
							return_msg = obj.optString("return_msg");

							// optString returns "" for a missing key, so payStatus and return_msg
							// are never null here.
							if (payStatus.equals("1")) {
								// The outcome comes from the message suffix, for example "pay
								// success" gives what 1 and "pay fail" gives what 0, while status
								// "1" with a return_msg such as "pending" matches neither and
								// sends no message.
								if (return_msg.endsWith("success")) {
									noticeResult(1, return_msg);
								}else if (return_msg.endsWith("fail")) {
									noticeResult(0, return_msg);
								}

							} else {
								noticeResult(0, return_msg);
							}

							Log.i(TAG, "result===" + result);
							Log.i(TAG, "payStatus===" + payStatus);
							Log.i(TAG, "return_msg===" + return_msg);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException | IllegalArgumentException e) {
							e.printStackTrace();
							// The raw body is handed to onFailure, which logs it and reports a
							// network error, and the null error is never read.
							onFailure(null, responseInfo.result);
						}

					} else {
						onFailure(null, responseInfo.result);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG, "onFailure" + msg);
					// The same what 0 as a failed payment is used, with the localized text as the
					// only difference.
					noticeResult(0, context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));

				}
			});
		}else{
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Runs synchronously without a request, so context must be non-null.
			noticeResult(50, context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_exception", "string", context.getPackageName())));
		}

	}

	/**
	 * 通过Handler发消息
	 * @param type 消息类型
	 * @param obj 发送的数据
	 */
	private void noticeResult(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		if(mHandler!=null){
			// Results are dropped when no Handler was given.
			mHandler.sendMessage(msg);
		}
	}
}
