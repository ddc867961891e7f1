/*
 * Posts params to ask whether an account has a bound phone and reports the answer as Handler
 * messages. The reply body is Base64 text that decodes to UTF-8 JSON. A status of "1" sends what 1
 * with the phone, and any other status sends what 0 with return_msg. Decoding or parse failures
 * and transport failures send what 0 with a network-error text, and missing inputs send what 50.
 * The parsed reply fields are kept on the instance and overwritten by each parse that succeeds.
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

public class CheckIsBindPhoneRequest {
	
	HttpUtils http = new HttpUtils();
	Handler mHandler;
	private String accountBindPhone;
	private static final String TAG = "youxin";
	/**
	 * These fields hold the latest decoded reply and are not cleared when a later reply fails to
	 * parse.
	 */
	private String status;
	private String account;
	private String return_code;
	private String return_msg;

	/**
	 * 构造函数
	 */
	public CheckIsBindPhoneRequest(Handler handler){
		if(handler!=null){
			this.mHandler = handler;
		}
	}
	public void post(String url, RequestParams params, final Context context){
		if(!TextUtils.isEmpty(url)&&params!=null){

			MCLog.e(TAG, "fun#post url = "+url);
			// A cache expiry of zero keeps this HttpUtils from answering a repeat request out of
			// its response cache.
			http.configCurrentHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "Mak post success CheckIsBindPhoneRequest: "+responseInfo.result);
					// This literal body, like one that fails to decode or parse, is handled as a
					// failed request (onFailure).
					if (!responseInfo.result.equals("Unable to open file!")) {
						Log.i(TAG, "MCHConstant.getInstance().getCheckAccountIsBindPhoneUrl()==="+MCHConstant.getInstance().getCheckAccountIsBindPhoneUrl());
						try {

							// The body is Base64-decoded first and then read as UTF-8 JSON, so
							// plain JSON sent without the encoding fails here.
							String result = new String(Base64.decode(responseInfo.result), "utf-8");
							JSONObject obj = new JSONObject(result);

							// optString yields "" for absent keys, so status is never null and the
							// equals check below cannot throw.
							accountBindPhone = obj.optString("phone");
							status=obj.optString("status");
							account=obj.optString("account");
							return_code = obj.optString("return_code");
							return_msg = obj.optString("return_msg");


                            // For example, {"status":"1","phone":"..."} sends what 1 with the
                            // phone, and any other status sends what 0 with return_msg, possibly
                            // "".
                            if (status.equals("1")) {
                                noticeResult(1, accountBindPhone);
                            }else{
                                noticeResult(0,return_msg);
                            }
							Log.i(TAG, "result===" + result);
							Log.i(TAG, "accountBindPhone===" + accountBindPhone);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException | IllegalArgumentException e) {
							e.printStackTrace();
							// Passing a null error is fine because onFailure here does not read
							// it, and the raw body is only logged.
							onFailure(null, responseInfo.result);
						}

					} else {
						onFailure(null, responseInfo.result);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG, "onFailure" + msg);
					// This is the same what code as a server refusal, so a Handler can tell the
					// two apart only by the text.
					noticeResult(0, context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));

				}
			});
		}else{
			MCLog.e(TAG, "fun#post url is null add params is null");
			// what 50 marks bad input and is sent synchronously, so context must be non-null.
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
		// With no Handler, results are dropped.
		if(mHandler!=null){
			mHandler.sendMessage(msg);
		}
	}
}
