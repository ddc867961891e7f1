/*
 * Sends role login details by POST and reports to the caller's Handler with two codes. Code 101
 * carries the server's return_msg when status is "1". Code 100 carries a localized error string
 * for bad arguments, a non-"1" status, an unparsable body or a network failure. Each path posts
 * exactly one message.
 */
package com.weldatra.paysdk.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交角色登录信息
 */

public class SubmitRoleLoginRequest {
    Handler mHandler;
    HttpUtils http = new HttpUtils();
    String type;

    private static final String TAG = "SubmitRoleLoginRequest";

    /**
     * A null handler leaves mHandler null, so results are dropped; a null or empty type is stored
     * as "".
     */
    public SubmitRoleLoginRequest(Handler mHandler, String type) {
        if (null != mHandler) {
            this.mHandler = mHandler;
        }
        if (!TextUtils.isEmpty(type)) {
            this.type = type;
        } else {
            this.type = "";
        }
    }

    public void post(String url, RequestParams params, final Context context) {
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            // Bad arguments use the url-null string even when only params is missing.
            noticeResult(100,
                    context.getResources().getString(context.getResources().getIdentifier("youxin_url_null", "string", context.getPackageName())));
            return;
        }
        MCLog.w(TAG, "fun#post url = " + url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = RequestUtil.getResponse(responseInfo);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    // Only the exact string "1" counts as success; a missing status reads as ""
                    // and fails.
                    if ("1".equals(status)) {
                        //1为成功
                        noticeResult(101, json.optString("return_msg"));
                    } else {
                        //其它为失败
                        noticeResult(100, 
                        		context.getResources().getString(context.getResources().getIdentifier("youxin_upload_fail", "string", context.getPackageName())));
                    }
                } catch (JSONException e) {
                    // Parse failures and any other exception get the same parsing-data-exception
                    // text, so the caller cannot tell them apart by the message.
                    noticeResult(100, 
                    		context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
                } catch (Exception e) {
                    noticeResult(100, 
                    		context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                // error is dereferenced here, so xUtils must supply a non-null HttpException.
                MCLog.e(TAG, "onFailure" + error.getExceptionCode() + error.getStackTrace() + error.getMessage());
                noticeResult(100, 
                		context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));
            }
        });

    }

    /**
     * 消息提示
     */
    private void noticeResult(int result, Object tip) {
        // The Handler receives what as the result code and obj as the text, on the Handler's own
        // thread.
        Message msg = new Message();
        msg.what = result;
        msg.obj = tip;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
