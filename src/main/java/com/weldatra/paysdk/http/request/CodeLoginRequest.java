/*
 * Performs SMS-code login and tells the caller's Handler the outcome: code 1 with a UserLogin on
 * success, 103 with the same UserLogin when the device still has to be bound, and 2 with a message
 * on failure. onSuccess keeps the raw response in a field. If status is "1", the device switch
 * from CheckDeviceInitializer decides between direct success and checkDevice, and both result
 * paths reparse that field. Only the success path records the user in YouXinUserDBManager and
 * calls YouXinUtils.createFile.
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
import com.weldatra.paysdk.db.YouXinUserDBManager;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.makchiu.CheckDeviceInitializer;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.YouXinUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机短信验证快速登录
 */

public class CodeLoginRequest {
	Handler mHandler;
	/**
	 * Set in onSuccess before any helper runs; dealLoginSuccessResult and dealDeviceIsBindResult
	 * read it instead of receiving the JSON as an argument.
	 */
	String response;
	HttpUtils http = new HttpUtils();
    String mUserName, mPassword;
	private static final String TAG = "LoginRequest";
	/**
	 * A null or empty name or password becomes "", so mUserName is never null when checkDevice
	 * uses it.
	 */
	public CodeLoginRequest(Handler mHandler,String userName,String password) {
		if (null != mHandler) {
			this.mHandler = mHandler;
		}
        if (!TextUtils.isEmpty(userName)) {
            this.mUserName = userName;
        } else {
            this.mUserName = "";
        }
        if (!TextUtils.isEmpty(password)) {
            this.mPassword = password;
        } else {
            this.mPassword = "";
        }
	}

	public void post(String url, RequestParams params, final Context context) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Failures in this class all use code 2; here the payload is the parameter-exception
			// string resolved by name from the host package.
			noticeResult(2,
					context.getResources().getString(context.getResources().getIdentifier("youxin_parameter_exception", "string", context.getPackageName())));
			return;
		}
		MCLog.w(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				response = RequestUtil.getResponse(responseInfo);
				try {
					JSONObject json = new JSONObject(response);
					String status = json.optString("status");
					// Status is compared as a string; a missing field gives "" and falls into the
					// failure branch, which posts return_msg.
					if ("1".equals(status)) {
						// A switch value of "0" skips device checks and logs straight in; any
						// other value sends the account through checkDevice.
						Log.i("youxin", "设备开关===" + CheckDeviceInitializer.getInstance().getcheckDeviceSwitch());
						//状态为1，验证成功
						//根据设备验证总开关进行设备验证
						if (CheckDeviceInitializer.getInstance().getcheckDeviceSwitch().equals("0")) {
							//{设备开关：未开启设备验证开关}
							Log.i("youxin", "未开启设备验证开关");
							//直接登录成功
							dealLoginSuccessResult();
						}else {
							//{设备开关：开启设备验证开关}
							Log.i("youxin", "开启设备验证开关");
							//对设备进行验证
							checkDevice(mUserName);
						}

					} else {
						String  msg = json.optString("return_msg");
						noticeResult(2, msg);
					}
				} catch (JSONException e) {
					noticeResult(2, context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
				}catch (Exception e) {
					// Any other exception, including one thrown from the switch lookup,
					// checkDevice or the database write, is reported with the same parsing text
					// and code 2.
					noticeResult(2, context.getResources().getString(context.getResources().getIdentifier("youxin_parsing_data_exception", "string", context.getPackageName())));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				// error is dereferenced here, so this callback expects xUtils to pass a non-null
				// HttpException.
				MCLog.e(TAG, "onFailure" + error.getExceptionCode() + error.getStackTrace() + error.getMessage());
				noticeResult(2, 
						context.getResources().getString(context.getResources().getIdentifier("youxin_network_abnormality", "string", context.getPackageName())));
			}
		});

	}

	/**
	 * 登录成功，处理数据
	 */
	private void dealLoginSuccessResult(){
		//状态为1，验证通过
		JSONObject jsonObject = null;
		try {
			// Reparses the stored response; a JSONException here is only printed, and the caller
			// then receives no message.
			jsonObject = new JSONObject(response);
			UserLogin loginSuccess = new UserLogin();
			loginSuccess.setUserName(jsonObject.optString("phone"));
			loginSuccess.setPassword(jsonObject.optString("password"));
			Log.i("youxin", "mUserName222=="+jsonObject.optString("phone"));
			loginSuccess.setLoginStatus(jsonObject.optString("status"));
			loginSuccess.setLoginMsg(jsonObject.optString("return_msg"));
			loginSuccess.setAccountUserId(jsonObject.optString("user_id"));
			loginSuccess.setSign(jsonObject.optString("sign"));
			loginSuccess.setTimeStamp(jsonObject.optString("timeStamp"));
			loginSuccess.setToken(jsonObject.optString("token"));
			// is_uc defaults to "0" when the server omits it; the other fields become "" when
			// absent.
			loginSuccess.setIs_uc(jsonObject.optString("is_uc", "0"));

			// Code 1 is posted before the account is stored below.
			noticeResult(1, loginSuccess);
			// The stored account is the phone and password returned by the server, not the
			// constructor's values.
			Log.i("youxin", "登录成功后添加数据库用户1");
			//将用户信息存入数据库
			YouXinUserDBManager.getInstance().addNormalUserInfo(jsonObject.optString("phone"), jsonObject.optString("password"), "0", "0", "0", "no");
			YouXinUtils.createFile("", jsonObject.optString("phone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设备未验证，通知调用方进行设备验证
	 */
	private void dealDeviceIsBindResult(){
		JSONObject jsonObject = null;
		try {
			// Builds the same UserLogin fields as the success path but posts code 103 and writes
			// nothing to the database or file, leaving the binding step to the Handler's owner.
			jsonObject = new JSONObject(response);
			UserLogin loginSuccess = new UserLogin();
			loginSuccess.setUserName(jsonObject.optString("phone"));
			loginSuccess.setPassword(jsonObject.optString("password"));
			Log.i("youxin", "mUserName222=="+jsonObject.optString("phone"));
			loginSuccess.setLoginStatus(jsonObject.optString("status"));
			loginSuccess.setLoginMsg(jsonObject.optString("return_msg"));
			loginSuccess.setAccountUserId(jsonObject.optString("user_id"));
			loginSuccess.setSign(jsonObject.optString("sign"));
			loginSuccess.setTimeStamp(jsonObject.optString("timeStamp"));
			loginSuccess.setToken(jsonObject.optString("token"));
			loginSuccess.setIs_uc(jsonObject.optString("is_uc", "0"));
			noticeResult(103, loginSuccess);
			Log.i("youxin", "登录成功后添加数据库用户1");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证当前账号是否在本设备登录过
	 * @param username 登录用户名
	 */
	private void checkDevice(String username){

		// The check uses the username passed at construction, not the phone in the response.
		if (YouXinUtils.checkUserLoginOnThisDevice(username)) {// 该用户是否在该手机上登录过
			//已登录过，直接登录成功
			Log.i("youxin", "登录成功，当前账号登录过该设备，直接登录成功");
			dealLoginSuccessResult();
		}else {
			//未登录过，需要去绑定设备
			dealDeviceIsBindResult();
		}
	}

    /**
     * 消息提示
     */
    private void noticeResult(int result, Object tip) {
        // Messages go through the Handler's queue, so the receiver handles them on the Handler's
        // thread rather than inside this callback.
        Message msg = new Message();
        msg.what = result;
        msg.obj = tip;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
