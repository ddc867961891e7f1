/*
 * Asks the server whether a newer app version is available. The caller sets the current version
 * and then calls post. getParamStr builds a string map from that version, the game and channel
 * info held by ChannelAndGameInfo, and the device, OS and network details from MCApiFactory.
 * RequestParamUtil flattens the map into a string, which post wraps as a StringEntity body.
 * CheckYouXinUpdateRequest then posts it to the update-check URL from MCHConstant.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.CheckYouXinUpdateRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CheckYouXinUpdateProcess {
	private static final String TAG = "CheckOrderStatusProcess";
	
	/**
	 * Sent under the key version; if setAppVersion was not called, the value is null.
	 */
	private String appVersion;

	/**
	 * Returns the flattened map and reads fresh device and network data on each call.
	 */
	private String getParamStr(){
		//map拼接
		Map<String, String> map = new HashMap<String, String>();
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());		
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		map.put("version", appVersion);
		
		// imei and device are filled from the same getDeviceNo call result.
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version", MCApiFactory.getMCApi().getOS());
		map.put("device_name", MCApiFactory.getMCApi().getPhoneModel());
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		
		map.put("net_operator", MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model", MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));

		Log.i("youxin", "CheckYouXinUpdateProcess params:===" + map.toString());
		return RequestParamUtil.getRequestParamString(map);
	}
	/**
	 * 检查更新
	 * @param handler
	 */
	public void post(Handler handler, Context mActivity) {
		if (handler != null) {
			//通用请求
			RequestParams param = new RequestParams();
			try {
				param.setBodyEntity(new StringEntity(getParamStr()));
				// A second getParamStr call is made only for this log line, so every lookup in the
				// map runs twice per post.
				Log.i("youxin", "map===" + getParamStr());
			} catch (UnsupportedEncodingException e) {
				param = null;
				MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
			}
			//请求
			CheckYouXinUpdateRequest request = new CheckYouXinUpdateRequest(handler);
			request.post(MCHConstant.getInstance().getCheckYouXinUpdateUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}

	public void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}

}
