/*
 * Submits a change of bound phone number and reports to the caller's Handler: 114 on success, 115
 * on any failure, and 52 when url or params are missing. Before sending, it attaches the shared
 * cookie store from VerifyCodeCookisStore if one exists, so the request carries whatever cookies
 * that static store holds. onSuccess reduces every outcome to a status and tip pair and posts
 * once, after parsing.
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
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机号
 */
public class UserChangeBindPhoneRequest {
    Handler mHandler;
    HttpUtils http = new HttpUtils();

    private static final String TAG = "UserChangeBindPhoneRequest";

    /**
     * Only a non-null handler is kept; otherwise noticeResult drops results silently.
     */
    public UserChangeBindPhoneRequest(Handler mHandler) {
        if (null != mHandler) {
            this.mHandler = mHandler;
        }
    }

    public void post(String url, RequestParams params, final Context context) {
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(52,  
            		context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_exception", "string", context.getPackageName())));
            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        // With no stored cookie store, this HttpUtils is not given one here, so the request
        // carries no cookies from that shared store.
        if (VerifyCodeCookisStore.cookieStore != null) {
            http.configCookieStore(VerifyCodeCookisStore.cookieStore);
            MCLog.e(TAG, "fun#post cookieStore not null");
        } else {
            MCLog.e(TAG, "fun#post cookieStore is null");
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = RequestUtil.getResponse(responseInfo);
                String status;
                String tip;
                // Parsing is kept apart from posting so that parse failures and server answers
                // feed the single decision below.
                try {
                    JSONObject json = new JSONObject(response);
                    status = json.optString("status");
                    tip = json.optString("return_msg");
                    Log.i("youxin", "绑定手机号返回信息：response===="+response);
                    Log.i("youxin", "绑定手机号返回信息：response===="+json.toString());
                    MCLog.e(TAG, "tip:" + tip);
                } catch (JSONException e) {
                    // Status "-1" forces the failure branch; the tip becomes the
                    // parameter-exception string rather than a parsing message.
                    status = "-1";
                    tip = context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_exception", "string", context.getPackageName()));
                } catch (Exception e) {
                    status = "-1";
                    tip = context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_exception", "string", context.getPackageName()));
                }
                // Success needs status exactly "1"; anything else, including a missing status,
                // posts 115 with the server's return_msg, or "" if that field is absent.
                if ("1".equals(status)) {
                    //1为成功
                    noticeResult(114, tip);
                } else {
                    //其它为失败
                    noticeResult(115, tip);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                // Network errors also use 115, so the caller tells them apart from server failures
                // only by the tip text.
                noticeResult(115,  
                		context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));
            }
        });

    }

    /**
     * 消息提示
     */
    private void noticeResult(int result, String tip) {
        // tip is typed String here, so obj always holds a String or null.
        Message msg = new Message();
        msg.what = result;
        msg.obj = tip;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
}
