/*
 * Asks the server whether a user's account already has a phone bound. The caller sets the user id
 * and then calls post. getParamStr builds the parameter string from that id, the game and channel
 * info held by ChannelAndGameInfo, and device and network details from MCApiFactory. post wraps
 * that string as a StringEntity body and hands it to CheckIsBindPhoneRequest at the URL from
 * MCHConstant.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.CheckIsBindPhoneRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CheckIsBindPhoneProcess {
	private static final String TAG = "VerifyPhoneCodeProcess";
	
	/**
	 * Must be set through setUserId before post, or user_id is sent as null.
	 */
	private String userId;


	/**
	 * Builds a new map and string on every call, reading the singletons again each time.
	 */
	private String getParamStr(){
		//map拼接
		Map<String, String> map = new HashMap<String, String>();
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());		
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		map.put("user_id", userId);
		// imei and device both come from getDeviceNo, so the same value goes out under two keys.
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));
		Log.i("youxin", "params fun#ptb_pay params:===" + map.toString());
		return RequestParamUtil.getRequestParamString(map);
	}
	/**
	 * 查询账号是否已绑定手机
	 * @param handler
	 */
	public void post(Handler handler, Context mActivity) {
		if (handler != null ) {
			//通用请求
			RequestParams param = new RequestParams();
			try {
				param.setBodyEntity(new StringEntity(getParamStr()));
				// getParamStr runs a second time just to log its result, which rebuilds the whole
				// map.
				Log.i("youxin", "map===" + getParamStr());
			} catch (UnsupportedEncodingException e) {
				param = null;
				MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
			}
			//请求
			CheckIsBindPhoneRequest request = new CheckIsBindPhoneRequest(handler);
			request.post(MCHConstant.getInstance().getCheckAccountIsBindPhoneUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}

	public void setUserId(String userId){
		this.userId = userId;
	}
}
