/*
 * Asks the server for the status of one order. The caller sets the order number and then calls
 * post. getParamStr puts that number into a string map together with the game and channel info
 * held by ChannelAndGameInfo and the device and network details from MCApiFactory.
 * RequestParamUtil flattens the map into a string, and post wraps that string as a StringEntity
 * body. CheckOrderStatusRequest then sends it to the URL from MCHConstant.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.CheckOrderStatusRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CheckOrderStatusProcess {
	private static final String TAG = "CheckOrderStatusProcess";
	
	/**
	 * Read at the moment getParamStr runs, so setOrderNumber must come before post; otherwise
	 * order_number is sent as null.
	 */
	private String orderNumber;


	/**
	 * Rebuilds the map on every call, so each call picks up the current network operator and mode.
	 */
	private String getParamStr(){
		//map拼接
		Map<String, String> map = new HashMap<String, String>();
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());		
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		map.put("order_number", orderNumber);
		
		// imei and device hold the same getDeviceNo result.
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
	 * 查询订单状态
	 * @param handler
	 */
	public void post(Handler handler, Context mActivity) {
		if (handler != null) {
			//通用请求
			RequestParams param = new RequestParams();
			try {
				param.setBodyEntity(new StringEntity(getParamStr()));
				// Calls getParamStr again only for the log, which repeats all the device and
				// network lookups.
				Log.i("youxin", "map===" + getParamStr());
			} catch (UnsupportedEncodingException e) {
				param = null;
				MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
			}
			//请求
			CheckOrderStatusRequest request = new CheckOrderStatusRequest(handler);
			request.post(MCHConstant.getInstance().getCheckOrderStatusUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}

	public void setOrderNumber(String orderNumber){
		this.orderNumber = orderNumber;
	}

}
