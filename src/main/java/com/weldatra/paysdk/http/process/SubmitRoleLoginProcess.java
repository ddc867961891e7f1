/*
 * Reports a game role's server and role details (IDs, names, level) to the server, tagged with a
 * type string. The caller fills the fields through the setters and then calls post(). post()
 * builds a key-value map from those fields plus user, game, channel, version and device data read
 * at call time. It encodes the map with RequestParamUtil and hands the body to a
 * SubmitRoleLoginRequest posted to the change-level-name URL from MCHConstant. Results come back
 * through the Handler.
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
import com.weldatra.paysdk.http.request.SubmitRoleLoginRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class SubmitRoleLoginProcess {
	
	private static final String TAG = "SubmitRoleLoginProcess";
	/**
	 * Sent under the key "type" and also passed to the SubmitRoleLoginRequest constructor together
	 * with the handler.
	 */
	private String type;
	private String user_id;
	private String game_id;
	private String server_id;
	private String server_name;
	private String role_id;
	private String role_name;
	private String role_level;
	private String promote_id;
	private String sdk_version;
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
	
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	
	public void setRole_level(String role_level) {
		this.role_level = role_level;
	}
	
	public void setPromote_id(String promote_id) {
		this.promote_id = promote_id;
	}
	
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
	
	/**
	 * Returns early without posting in three cases: handler is null, the encoded param string is
	 * empty, or the body entity cannot be built.
	 */
	public void post(Handler handler, Context context) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		// user_id and game_id come from the PersonalCenterModel and ChannelAndGameInfo singletons
		// at the moment post() runs.
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("type", type);
		map.put("server_id", server_id);
		map.put("server_name", server_name);
		map.put("role_id", role_id);
		map.put("role_name", role_name);
		map.put("role_level", role_level);
		// promote_id and promote_account are likewise read from ChannelAndGameInfo at call time.
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
		// sdk_version is taken from MCApiFactory's version getter at call time.
		map.put("sdk_version", MCApiFactory.getMCApi().getWeldaTraVersion());
		// device and imei carry the same getDeviceNo value.
		map.put("device",MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		map.put("system_version",MCApiFactory.getMCApi().getOS());
		map.put("device_name",MCApiFactory.getMCApi().getPhoneModel());
		map.put("net_operator",MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
		map.put("net_model",MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));
		Log.i("youxin", "SubmitRoleLoginProcess postSign:====" + map.toString());
		// An empty result here makes the check below stop the call before any RequestParams is
		// created.
		String param = RequestParamUtil.getRequestParamString(map);
		Log.i("youxin", "params===" + param);
		if (TextUtils.isEmpty(param)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}

		RequestParams params = new RequestParams();
		try {
			MCLog.w(TAG, "fun#post postSign:" + map.toString());
			// If StringEntity throws UnsupportedEncodingException, params becomes null, and the
			// branch below only logs instead of sending.
			StringEntity entity = new StringEntity(param);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if (params != null) {
			SubmitRoleLoginRequest request = new SubmitRoleLoginRequest(handler,type);
			request.post(MCHConstant.getInstance().getChangeLevelNameUrl(), params, context);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}
}
