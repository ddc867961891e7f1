/*
 * Reports a game role's new level to the server. Callers fill the role fields through the setters
 * and then call post or postWithServer. Each method builds a string map from those fields, the
 * user id held by PersonalCenterModel, the game and channel ids held by ChannelAndGameInfo, and
 * the device number from MCApiFactory. RequestParamUtil turns the map into one string, which
 * becomes the body of an xUtils RequestParams. That body is handed to ChangePlayerLevelRequest,
 * which posts it to the change-level-name URL from MCHConstant. Fields never set go into the map
 * as null, except type, which becomes the text "null".
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ChangePlayerLevelRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ChangePlayerLevelProcess {
	private static final String TAG = "ChangePlayerLevelProcess";
	/**
	 * Sent as type + "", so a null value reaches the server as the four-letter text "null" rather
	 * than being left out.
	 */
	private String type;
	private String role_id;
	private String role_name;
	/**
	 * Also passed to the ChangePlayerLevelRequest constructor, so the request object gets the
	 * level alongside the handler.
	 */
	private String role_level;
	//服务器id
	private String serverId;
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	//服务器名
	private String serverName;

	public void setRole_level(String role_level) {
		this.role_level = role_level;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	/**
	 * 角色升级保存角色信息
	 * @param handler
	 */
	public void post(Handler handler, Context mActivity) {
		// Without a handler no request object can be built, so the method logs and returns before
		// reading any shared state.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return ;
		}
		
		//请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("type", type + "");
		map.put("role_id", role_id);
		map.put("role_name", role_name);
		
		map.put("role_level", role_level);		
		// The device number is looked up through the factory's own context, not the mActivity
		// argument.
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());		
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		Log.i("youxin", "change level postSign:" + map.toString());
		// If the map gives an empty or null string, the isEmpty check below stops the call before
		// any network work.
		String params = RequestParamUtil.getRequestParamString(map);
		
		Log.i("youxin", "params===" + params);
		if (TextUtils.isEmpty(params)) {
			MCLog.e(TAG, "fun#post param is null");
			return ;
		}
		
		RequestParams param = new RequestParams();
		MCLog.w(TAG, "fun#post postSign:" + map.toString());
		try {
			// StringEntity(String) declares UnsupportedEncodingException; on that path param is
			// nulled so the else branch logs instead of sending an empty body.
			param.setBodyEntity(new StringEntity(params));
			Log.i("youxin", "params===" + param);
		} catch (UnsupportedEncodingException e) {
			param = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		
		if (param != null) {
			//发送角色信息到服务器
			ChangePlayerLevelRequest changePlayerLevelRequest = new ChangePlayerLevelRequest(handler,role_level);
			// The URL is the same one ChangeRoleNameProcess uses, so the server tells level and
			// name updates apart by the parameters.
			changePlayerLevelRequest.post(MCHConstant.getInstance().getChangeLevelNameUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

	/**
	 * Differs from post by adding server_id and server_name and leaving out promote_id,
	 * promote_account and the extra logging; the validation steps, request class and URL are the
	 * same.
	 */
	public void postWithServer(Handler handler, Context mActivity) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return ;
		}

		//请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("type", type + "");
		map.put("role_level", role_level);
		map.put("role_id", role_id);
		map.put("role_name", role_name);
		// serverId and serverName are null here unless their setters ran first.
		map.put("server_id", serverId);
		map.put("server_name", serverName);
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));

		String params = RequestParamUtil.getRequestParamString(map);

		if (TextUtils.isEmpty(params)) {
			MCLog.e(TAG, "fun#post param is null");
			return ;
		}

		RequestParams param = new RequestParams();
		MCLog.w(TAG, "fun#post postSign:" + map.toString());
		try {
			param.setBodyEntity(new StringEntity(params));
		} catch (UnsupportedEncodingException e) {
			param = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}

		if (param != null) {
			//发送角色信息到服务器
			ChangePlayerLevelRequest changePlayerLevelRequest = new ChangePlayerLevelRequest(handler,role_level);
			changePlayerLevelRequest.post(MCHConstant.getInstance().getChangeLevelNameUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}
	
}
