/*
 * Posts an update check through xUtils and reports the outcome to the caller's Handler. The
 * callback decodes the Base64 body to UTF-8 JSON, copies its fields into this object's fields, and
 * maps them to message codes: 50 for bad arguments, 1 when status is "1", and 0 for a non-"1"
 * status, a network error or an unreadable body. The parsed fields stay on the instance after each
 * callback, so a reused instance holds the last response.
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

public class CheckYouXinUpdateRequest {
	Handler mHandler;
	HttpUtils http = new HttpUtils();

	private String return_code,return_msg;
	private String update_status, update_title ,update_content,update_url,update_code;
	private static final String TAG = "youxin";
	/**
	 * Only a non-null handler is stored; otherwise the field stays null and noticeResult drops
	 * every message.
	 */
	public CheckYouXinUpdateRequest(Handler mHandler) {
		if (null != mHandler) {
			this.mHandler = mHandler;
		}
	}

	public void post(String url, RequestParams params, final Context context) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Missing url or params end here with code 50 and a string looked up by resource name
			// at runtime, so that string must exist in the host app's package.
			noticeResult(50, 
					context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_exception", "string", context.getPackageName())));
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		
		// A cache expiry of zero keeps xUtils from answering this call from a cached response.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "Mak post success : " + responseInfo.result);
					// The server can answer with this literal text instead of encoded data; it is
					// routed to onFailure, which posts code 0 with the network-error string.
					if (!responseInfo.result.equals("Unable to open file!")) {
						Log.i(TAG, "MCHConstant.getInstance().getCheckYouXinUpdateUrl()===" + MCHConstant.getInstance().getCheckYouXinUpdateUrl());
						//返回的是BASE64格式数据
						try {
							String result = new String(Base64.decode(responseInfo.result), "utf-8");
							//把结果解析
							JSONObject jsonObject;
							
							jsonObject = new JSONObject(result);
							update_status = jsonObject.optString("status");
							return_code = jsonObject.optString("return_code");
							return_msg = jsonObject.optString("return_msg");
							update_code = jsonObject.optString("code");
							update_title = jsonObject.optString("title");
							update_content = jsonObject.optString("content");
							update_url = jsonObject.optString("url");
							Log.i(TAG, "result===" + result);
							// With status "1", code "0" posts just the string "0", while codes "1"
							// and "2" post the whole decoded JSON text for the caller to parse;
							// any other code posts nothing.
							if (update_status.equals("1")) {
					            if (update_code.equals("0")) {
									noticeResult(1, update_code);
									Log.i(TAG, "result===" + result);
								}else if (update_code.equals("1")) {
									noticeResult(1, result);
									Log.i(TAG, "result===" + result);
								}else if (update_code.equals("2")) {
									noticeResult(1, result);
									Log.i(TAG, "result===" + result);
								}
							}else {
								// Any status other than "1", including a missing one (optString
								// gives ""), posts code 0 with the server's return_msg.
								noticeResult(0, return_msg);
							}
							
							Log.i(TAG, "update_status===" + update_status);
							Log.i(TAG, "return_code===" + return_code);
							Log.i(TAG, "return_msg===" + return_msg);
							Log.i(TAG, "update_code===" + update_code);
							Log.i(TAG, "update_title===" + update_title);
							Log.i(TAG, "update_content===" + update_content);
							Log.i(TAG, "update_url===" + update_url);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException | IllegalArgumentException e) {
							e.printStackTrace();
							onFailure(null, responseInfo.result);
						}
					} else {
						onFailure(null, responseInfo.result);
					}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(0, 
						context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));
			}
		});

	}
	/**
     * 消息提示
     */
    private void noticeResult(int result, Object tip) {
        // what carries the result code and obj the payload, which here is a String or the decoded
        // JSON text.
        Message msg = new Message();
        msg.what = result;
        msg.obj = tip;
        if(mHandler != null){
            mHandler.sendMessage(msg);
        }
    }
}
