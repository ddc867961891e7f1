/*
 * Posts caller-built params for a role-level change through xUtils and reports the outcome as
 * Handler messages. A JSON reply with status "1" yields what 86 carrying return_msg, and every
 * other outcome yields what 85 carrying a failure text. The constructor fixes the Handler, post
 * checks its inputs and sends asynchronously, and the callback parses the reply and routes each
 * result through noticeResult. The Context given to post is held by the callback and used to look
 * up string resources when the reply arrives.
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
 * 修改角色等级请求
 **/
public class ChangePlayerLevelRequest {
    private static final String TAG = "ChangePlayerLevelRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;
    String mRole_level;


    /**
     * 构造函数
     */
    public ChangePlayerLevelRequest(Handler handler, String role_level){
    	if(handler!=null){
    		this.mHandler = handler;
    	}
        // A null or empty level is stored as "", so the field is never null.
        if (!TextUtils.isEmpty(role_level)) {
            mRole_level = role_level;
        } else {
            mRole_level = "";
        }
    }
    public void post(String url, RequestParams params,final Context context){
    	// With an empty url or null params nothing is sent, and an 85 message goes out at once,
    	// before post returns.
    	if(!TextUtils.isEmpty(url)&&params!=null){
    			
	    	MCLog.w(TAG, "fun#post url = "+url);
	    	// send returns immediately, and exactly one of the two callbacks below runs later,
	    	// when the request ends.
	    	http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = RequestUtil.getResponse(responseInfo);
					try {
						JSONObject obj = new JSONObject(result);
                        // optString returns "" for a missing key, so a reply without status takes
                        // the failure branch.
                        String respStatus = obj.optString("status");
                        if("1".equals(respStatus)){
                            String msg = obj.optString("return_msg");
                            noticeResult(86, msg);

						}else{
                            // This branch sends two 85 messages in a row, the fixed text and then
                            // the localized youxin_change_fail string, so the Handler sees the
                            // failure twice.
                            noticeResult(85, "修改失败");
                            // getIdentifier resolves the name at run time and returns 0 when no
                            // such string exists, and getString(0) then throws
                            // Resources.NotFoundException, which the Exception clause below
                            // catches.
                            noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_change_fail", "string", context.getPackageName())));
                        }
					} catch (JSONException e) {
                        noticeResult(85, "解析数据异常");
                        noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
					} catch (Exception e) {
                        noticeResult(85, "解析数据异常");
                        noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
					}
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					MCLog.e(TAG, "onFailure"+msg);
					MCLog.e(TAG, "onFailure"+error.getExceptionCode()+error.getStackTrace()+error.getMessage());
                    // As on the other failure paths, two 85 messages are sent.
                    noticeResult(85, "网络异常");
                    noticeResult(85,context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));
					
				}
			});
    	}else{
			MCLog.e(TAG, "fun#post url is null add params is null");
            // Runs synchronously, so context must be non-null even when no request is made.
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
		// Without a Handler, every result is dropped.
		if(mHandler!=null){
			mHandler.sendMessage(msg);
		}
	}
}
