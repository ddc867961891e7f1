/*
 * Posts caller-built params for a role-name change through xUtils and reports the outcome as
 * Handler messages. A JSON reply with status "1" yields what 86 carrying return_msg, and any other
 * outcome yields what 85 carrying a localized failure text. Each outcome sends exactly one
 * message. The Context passed to post is captured by the callback and used for resource lookups
 * when the reply arrives, so it must stay usable until then.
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
 * 修改角色名请求
 **/
public class ChangeRoleNameRequest {
    private static final String TAG = "ChangePlayerLevelRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;
    String mRole_name;


    /**
     * 构造函数
     */
    public ChangeRoleNameRequest(Handler handler, String role_name){
    	if(handler!=null){
    		this.mHandler = handler;
    	}
        // A null or empty name is stored as "", so the field is never null.
        if (!TextUtils.isEmpty(role_name)) {
            mRole_name = role_name;
        } else {
            mRole_name = "";
        }
    }
    public void post(String url, RequestParams params,final Context context){
    	// An empty url or null params skips the request and sends an 85 message synchronously.
    	if(!TextUtils.isEmpty(url)&&params!=null){
    			
	    	MCLog.w(TAG, "fun#post url = "+url);
	    	// The call returns at once, and onSuccess or onFailure runs when the request
	    	// completes.
	    	http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = RequestUtil.getResponse(responseInfo);
					try {
						JSONObject obj = new JSONObject(result);
                        // A missing status becomes "" through optString and counts as failure, for
                        // example {"return_msg":"ok"} gives 85.
                        String respStatus = obj.optString("status");
                        if("1".equals(respStatus)){
                            String msg = obj.optString("return_msg");
                            noticeResult(86, msg);

						}else{
                            // getIdentifier returns 0 for an unknown name, and getString(0) then
                            // throws, which is caught by the clauses below.
                            noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_change_fail", "string", context.getPackageName())));
                        }
					} catch (JSONException e) {
                        noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
					} catch (Exception e) {
                        noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
					}
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG, "onFailure"+msg);
					MCLog.e(TAG, "onFailure"+error.getExceptionCode()+error.getStackTrace()+error.getMessage());
                    // A transport failure gets the same what code as a refused change, and only
                    // the text tells them apart.
                    noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));
					
				}
			});
    	}else{
			MCLog.e(TAG, "fun#post url is null add params is null");
            // context is dereferenced here without a request, so it must be non-null.
            noticeResult(85, context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_null", "string", context.getPackageName())));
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
		// With no Handler set in the constructor, results are dropped.
		if(mHandler!=null){
			mHandler.sendMessage(msg);
		}
	}
}
