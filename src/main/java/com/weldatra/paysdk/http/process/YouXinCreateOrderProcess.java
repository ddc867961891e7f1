/*
 * Creates a payment order on the server from values the caller supplies. Each field is filled
 * through its setter. post() puts all of them, null ones included, into a map, encodes it with
 * RequestParamUtil, and passes the body to a YouXinCreateOrderRequest aimed at the create-order
 * URL from MCHConstant. That request reports through the Handler. Nothing is read from
 * ChannelAndGameInfo or PersonalCenterModel here, so game, channel, version and device values must
 * all come from the caller.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.YouXinCreateOrderRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class YouXinCreateOrderProcess {

	private static final String TAG = "YouXinCreateOrderProcess";

	private String user_id;
	/**
	 * Sent as the exact string the caller gives; no format or range check happens in this class.
	 */
	private String price;
	private String title;
	private String body;
	private String game_id;
	private String game_appid;
	private String promote_id;
	private String extend;
	private String sdk_version;
	private String server_id;
	private String server_name;
	private String game_player_id;
	private String game_player_name;
	private String sdk_platform;
	private String device;
	private String productid;

	/**
	 * Maps each of the sixteen fields to a key of the same name. The device number fetched from
	 * MCApiFactory is only logged; the "device" key carries the caller's value.
	 */
	private String getParamStr() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("price", price);
		map.put("title", title);
		map.put("body", body);
		map.put("game_id", game_id);
		map.put("game_appid", game_appid);
		map.put("promote_id", promote_id);
		map.put("extend", extend);
		map.put("sdk_version", sdk_version);
		map.put("server_id", server_id);
		map.put("server_name", server_name);
		map.put("game_player_id", game_player_id);
		map.put("game_player_name", game_player_name);
		map.put("device",device);
		map.put("sdk_platform",sdk_platform);
		map.put("productid",productid);
		Log.i("youxin", "login device===" + MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		Log.i("youxin", "map===" + map.toString());
		return RequestParamUtil.getRequestParamString(map);
	}

	/**
	 * Stops only when handler is null; every setter field may still be null and is sent as such.
	 */
	public void post(Handler handler, Context context) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null or url is null");
			return;
		}
		RequestParams params = new RequestParams();
		try {
			StringEntity entity = new StringEntity(getParamStr());
			params.setBodyEntity(entity);
			// This log line calls getParamStr() a second time, so the map is built, logged and
			// encoded twice per post().
			Log.i("youxin", "sign map===" + getParamStr());
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
		}
		YouXinCreateOrderRequest request = new YouXinCreateOrderRequest(handler);
		request.post(MCHConstant.getInstance().getYouxinCreateOrderUrl(), params, context);
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public void setGame_appid(String game_appid) {
		this.game_appid = game_appid;
	}

	public void setPromote_id(String promote_id) {
		this.promote_id = promote_id;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public void setGame_player_id(String game_player_id) {
		this.game_player_id = game_player_id;
	}

	public void setGame_player_name(String game_player_name) {
		this.game_player_name = game_player_name;
	}

	/**
	 * Whatever is set here is sent as device, independent of the device number logged in
	 * getParamStr().
	 */
	public void setDevice(String device){
		this.device = device;
	}
	
	public void setSdk_platform(String sdk_platform) {
		this.sdk_platform = sdk_platform;
	}
	
	public void setProductid(String productid) {
		this.productid = productid;
	}
}
