/*
 * Sends an order-creation POST and reports the outcome to the caller's Handler as a Message.
 * post() checks its inputs and hands the request to HttpUtils. The asynchronous callback decodes
 * the Base64 body into JSON, stores its fields on this object and picks a result code. Every
 * reported result goes through noticeResult: 112 carries the pay_order_id, 113 carries a message,
 * and 50 marks a missing url or params.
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

public class YouXinCreateOrderRequest {
	/**
	 * Each request object owns its own HttpUtils client.
	 */
	HttpUtils http = new HttpUtils();
	Handler mHandler;
	private static final String TAG = "YouXinCreateOrderRequest";

	/**
	 * A null Handler leaves mHandler null, and noticeResult then discards every result instead of
	 * sending it.
	 */
	public YouXinCreateOrderRequest(Handler mHandler) {
		if (mHandler != null) {
			this.mHandler = mHandler;
		}
	}

	public void post(String url, RequestParams params, Context context) {

		// An empty url or null params skips the network entirely and reports code 50
		// synchronously, before post() returns.
		if (!TextUtils.isEmpty(url) && params != null) {
			MCLog.e(TAG, "fun#post url = " + url);
			// A zero expiry keeps this POST from being answered out of the HttpUtils response
			// cache.
			http.configCurrentHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("youxin",
									"Mak post success : " + responseInfo.result);
							// 读不到文件，result为Unable to open file!
							if (responseInfo.result
									.equals("Unable to open file!")) {
								// onFailure only logs msg, so this reply reaches the Handler as
								// code 113 with the localized network-abnormality string, not the
								// raw body text.
								onFailure(null, responseInfo.result);// 失败
							} else {
								Log.i("youxin", "MCHConstant.getInstance()"
										+ ".getYouxinCreateOrderUrl()==="
										+ MCHConstant.getInstance()
												.getYouxinCreateOrderUrl());
								try {
									// The body is Base64 text wrapping UTF-8 JSON; a body that
									// fails to decode or parse is handled as a failed request
									// (onFailure).
									String result = new String(Base64
											.decode(responseInfo.result),
											"utf-8");

									JSONObject json = new JSONObject(result);

									// These values are kept on the instance and overwritten by
									// each parsed reply.
									createOrderStatus = json.optString("status");
									return_code = json.optString("return_code");
									return_msg = json.optString("return_msg");
									youxinOrderNumber = json.optString("pay_order_id");
									// 112: 下单成功, 113: 下单失败
									if (createOrderStatus.equals("1")) {
										if (return_code.endsWith("success")) {
											noticeResult(
													112,
													youxinOrderNumber);
										} else if (return_code.endsWith("fail")) {
											noticeResult(
													113,
													return_msg);// 失败
										}
									} else {
										noticeResult(
												113,
												return_msg);// 失败
									}
									Log.i("youxin", "result===" + result);
									Log.i("youxin", "createOrderStatus==="
											+ createOrderStatus);
									Log.i("youxin", "youxinOrderNumber===" + youxinOrderNumber);
									Log.i("youxin", "return_msg===" + return_msg);

								} catch (UnsupportedEncodingException e) {
									// An unsupported charset is only logged, so no message reaches
									// the Handler for this request.
									e.printStackTrace();
								} catch (JSONException | IllegalArgumentException e) {
									e.printStackTrace();
									onFailure(null, responseInfo.result);// 失败
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MCLog.e(TAG, "onFailure" + msg);
							// The message string is looked up by resource name in the host
							// package, so that package must define youxin_network_abnormality or
							// getString throws.
							noticeResult(
									113,
									context.getResources().getString(
											context.getResources()
													.getIdentifier(
															"youxin_network_abnormality",
															"string",
															context.getPackageName())));// 失败
						}

					});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Context is dereferenced here too, so it must be non-null even when url or params are
			// invalid.
			noticeResult(
					50,
					context.getResources().getString(context.getResources().getIdentifier(
							"youxin_parameter_exception", "string", context.getPackageName())));// 失败
		}
	}

	// 将结果通知给handler
	private void noticeResult(int type, Object obj) {
		// msg.what carries the result code and msg.obj the payload, either the order id or a
		// message string.
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		// mHandler可能为空
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * These fields hold the last parsed reply and are only written inside onSuccess.
	 */
	private String createOrderStatus;
	private String youxinOrderNumber;
	private String return_code;
	private String return_msg;

}
