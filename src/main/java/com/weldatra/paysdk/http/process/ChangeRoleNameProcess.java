/*
 * Reports a game role's new name to the server. Callers set type, role_id and role_name, plus the
 * server id and name if they use postWithServerId, and then call one of the two post methods. Each
 * method builds a string map from those fields, the user id held by PersonalCenterModel, the game
 * id held by ChannelAndGameInfo, and the device number from MCApiFactory. RequestParamUtil
 * flattens the map into a string, which becomes the body of an xUtils RequestParams. That body
 * goes to ChangeRoleNameRequest at the same change-level-name URL that ChangePlayerLevelProcess
 * posts to.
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
import com.weldatra.paysdk.http.request.ChangeRoleNameRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ChangeRoleNameProcess {
	private static final String TAG = "ChangeRoleNameProcess";
	/**
	 * Concatenated with "" when sent, so an unset type is sent as the text "null".
	 */
	private String type;
	private String role_id;
	/**
	 * Sent in the map and also given to the ChangeRoleNameRequest constructor.
	 */
	private String role_name;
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
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	/**
	 * 更改角色名
	 * @param handler
	 */
	public void post(Handler handler, Context mActivity) {
		// A null handler ends the call with a log line, since the request needs it to report back.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return ;
		}
		
		//签名参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("type", type + "");
		map.put("role_name", role_name);
		map.put("role_id", role_id);
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		
		// Only post sends the channel id and name; postWithServerId sends server_id and
		// server_name in their place.
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());		
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		Log.i("youxin", "change role name postSign:" + map.toString());
		// TextUtils.isEmpty catches both a null and an empty result, and either one stops the call
		// here.
		String params = RequestParamUtil.getRequestParamString(map);
		
		if (TextUtils.isEmpty(params)) {
			MCLog.e(TAG, "fun#post param is null");
			return ;
		}
		
		RequestParams param = new RequestParams();
		MCLog.w(TAG, "fun#post postSign:" + map.toString());
		try {
			// If encoding fails, param is set to null so the final branch logs the failure rather
			// than posting.
			param.setBodyEntity(new StringEntity(params));
			Log.i("youxin", "params===" + param);
		} catch (UnsupportedEncodingException e) {
			param = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if (param != null) {
			//发送角色信息到服务器
			ChangeRoleNameRequest changeRoleNameRequest = new ChangeRoleNameRequest(handler,role_name);
			changeRoleNameRequest.post(MCHConstant.getInstance().getChangeLevelNameUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

	/**
	 * 更改角色名
	 * @param handler
	 */
	public void postWithServerId(Handler handler, Context mActivity) {
		// Same steps as post, with a different parameter set: server_id and server_name are added
		// and the promote fields are left out.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return ;
		}

		//签名参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("type", type + "");
		map.put("role_name", role_name);
		map.put("server_id", serverId);
		map.put("server_name", serverName);
		map.put("role_id", role_id);
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));

		// The joined parameter string is logged before the empty check, so an empty result still
		// shows in the log.
		String params = RequestParamUtil.getRequestParamString(map);Log.i("youxin", "params===" + params);

		if (TextUtils.isEmpty(params)) {
			MCLog.e(TAG, "fun#post param is null");
			return ;
		}

		RequestParams param = new RequestParams();
		MCLog.w(TAG, "fun#post postSign:" + map.toString());
		try {
			param.setBodyEntity(new StringEntity(params));
			MCLog.w(TAG, "fun#post params:" + param);
		} catch (UnsupportedEncodingException e) {
			param = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if (param != null) {
			//发送角色信息到服务器
			ChangeRoleNameRequest changeRoleNameRequest = new ChangeRoleNameRequest(handler,role_name);
			changeRoleNameRequest.post(MCHConstant.getInstance().getChangeLevelNameUrl(), param,mActivity);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
