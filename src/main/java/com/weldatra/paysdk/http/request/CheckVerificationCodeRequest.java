/*
 * Posts params to check a verification code and reports the verdict as Handler messages. The reply
 * is Base64 text that decodes to UTF-8 JSON, whose num, status, return_code and return_msg are
 * stored on the instance. A status of "1" leads to what 104, and anything else leads to what 105.
 * Transport errors, unreadable replies and missing inputs all lead to what 50. Each message is
 * logged in noticeResult before it is sent, whether or not a Handler exists.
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
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVerificationCodeRequest {

	HttpUtils http = new HttpUtils();
	Handler mHandler;
	private static final String TAG = "CheckVerificationCodeRequest";
	/**
	 * Holds the reply's num field, the payload of a 105 message.
	 */
	private String checkDeviceVerificationCode;
	private String status;
	private String return_code;
	private String return_msg;

	/**
	 * 构造函数
	 */
	public CheckVerificationCodeRequest(Handler handler){
		if(handler!=null){
			this.mHandler = handler;
		}
	}
	/**
	 * Message codes: 104 with return_msg when status is "1", 105 otherwise, and 50 with a message
	 * for missing url or params, an unreadable reply or a network failure.
	 */
	public void post(String url, RequestParams params, final Context context){
		// Without a url or params no request is made, and the 50 message is sent before post
		// returns.
		if(!TextUtils.isEmpty(url)&&params!=null){

			MCLog.e(TAG, "fun#post url = "+url);
			// A zero cache expiry keeps a repeated check from being answered out of the HttpUtils
			// cache.
			http.configCurrentHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("youxin", "Mak post success : "+responseInfo.result);
					// A body equal to this literal, like one that fails to decode or parse, is handled
					// as a failed request (onFailure) and leaves the fields unchanged.
					if (!responseInfo.result.equals("Unable to open file!")) {
						Log.i("youxin", "MCHConstant.getInstance().getDownloadcheckdeviceUrl()==="+MCHConstant.getInstance().getCheckVerificationCodeUrl());
						try {
							// Decoding happens before parsing, so a JSON body that was not
							// Base64-encoded fails here.
							String result = new String(Base64.decode(responseInfo.result), "utf-8");
							JSONObject obj = new JSONObject(result);
							Log.i("youxin", "CheckVerificationCodeRequest result===" + result);
							// optString gives "" for missing keys, so status is never null and the
							// check below cannot throw.
							checkDeviceVerificationCode = obj.optString("num");
							status = obj.optString("status");
							return_code = obj.optString("return_code");
							return_msg = obj.optString("return_msg");

							// For example, {"status":"1","return_msg":"ok"} sends what 104 with
							// "ok", and status "0" with num "3" sends 105 with "3".
							if (status.equals("1")) {
								Log.i("youxin", "CheckVerificationCodeRequest checkDeviceVerificationCode===" + checkDeviceVerificationCode);
								Log.i("youxin", "CheckVerificationCodeRequest status===" + status);
								Log.i("youxin", "CheckVerificationCodeRequest return_code===" + return_code);
								Log.i("youxin", "CheckVerificationCodeRequest return_msg===" + return_msg);
								noticeResult(104, return_msg);
							}else {
								Log.i("youxin", "CheckVerificationCodeRequest checkDeviceVerificationCode===" + checkDeviceVerificationCode);
								Log.i("youxin", "CheckVerificationCodeRequest status===" + status);
								Log.i("youxin", "CheckVerificationCodeRequest return_code===" + return_code);
								Log.i("youxin", "CheckVerificationCodeRequest return_msg===" + return_msg);
								// The 105 payload is num, not return_msg, so a Handler reading obj
								// gets the num value, or "" if the reply has none.
								noticeResult(105, checkDeviceVerificationCode);

							}

							// These logs run after the message is queued, so the Handler may
							// already be handling it.
							Log.i("youxin", "result===" + result);
							Log.i("youxin", "checkdeviceAddress===" + checkDeviceVerificationCode);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException | IllegalArgumentException e) {
							e.printStackTrace();
							// The raw body is passed as msg for logging, and the null error is not
							// read by onFailure.
							onFailure(null, responseInfo.result);
						}

					} else {
						onFailure(null, responseInfo.result);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG, "onFailure" + msg);
					// Unlike the bad-input path below, the text comes from MCHInflaterUtils rather
					// than a direct resource lookup, but both use what 50.
					noticeResult(50, MCHInflaterUtils.getString(context, "youxin_network_abnormality"));
				}
			});
		}else{
			MCLog.e(TAG, "fun#post url is null add params is null");
			// context must be non-null, since the lookup runs synchronously and getString throws
			// if the name resolves to 0.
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
		// Logging happens before the Handler check, so results are logged even when they are
		// dropped.
		Log.i("youxin", "noticeResult msg.what===" + msg.what);
		Log.i("youxin", "noticeResult msg.obj===" + msg.obj);
		if(mHandler!=null){
			mHandler.sendMessage(msg);
		}
	}
}
