/*
 * Checks a phone verification code with the server. The caller sets the phone number and the code
 * and then calls post. getParamStr combines them with the user id held by PersonalCenterModel, the
 * game and channel info held by ChannelAndGameInfo, and device and network details from
 * MCApiFactory. RequestParamUtil flattens this into one string, and post wraps it as a
 * StringEntity body. CheckVerificationCodeRequest then sends it to the verification URL from
 * MCHConstant.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.CheckVerificationCodeRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CheckVerificationCodeProcess {
	private static final String TAG = "VerifyPhoneCodeProcess";
	
	/**
	 * Read when getParamStr runs, so setPhone must be called before post.
	 */
	private String phone;

	/**
	 * Read when getParamStr runs, so setCode must be called before post; it is sent under the key
	 * code.
	 */
	private String code;

	private String getParamStr(){
		//map拼接
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());		
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		map.put("phone", phone);
		map.put("code", code);
		// only the keys are logged, the map holds the verification code
		MCLog.e(TAG, "fun#ptb_pay params:" + map.keySet());
		
		// imei and device both take the getDeviceNo value.
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));
		// Logging keySet rather than the map keeps the phone number and code values out of this
		// log line.
		Log.i("youxin", "params===" + map.keySet());
		return RequestParamUtil.getRequestParamString(map);
	}
	/**
	 * 校验手机验证码
	 * @param handler
	 */
	public void post(Handler handler, Context mActivity) {
		// Only a non-null handler leads to a request; otherwise the call only logs.
		if (handler != null) {
			//通用请求
			RequestParams param = new RequestParams();
			try {
				// getParamStr is called once here, so the map is built a single time per post.
				param.setBodyEntity(new StringEntity(getParamStr()));
				Log.i("youxin", "map===" + param);
			} catch (UnsupportedEncodingException e) {
				param = null;
				MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
			}
			//请求
			CheckVerificationCodeRequest request = new CheckVerificationCodeRequest(handler);
			request.post(MCHConstant.getInstance().getCheckVerificationCodeUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}

	public void setPhone(String phone){
		this.phone = phone;
	}

	public void setCode(String code){
		this.code = code;
	}

}
