/*
 * Sends a role-rename request with a ChangeRoleNameProcess and reports the outcome to a
 * ChangeRoleNameCallback. The request only goes out when PersonalCenterModel holds a login
 * account, and only with the stored role id and name, plus server id and name in the server
 * variant. Results come back as Handler messages, which are turned into the strings "0" or "1" for
 * the callback. Without a login account, nothing is sent and the callback never fires.
 */
package com.weldatra.paysdk.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.ChangeRoleNameCallback;
import com.weldatra.paysdk.http.process.ChangeRoleNameProcess;
import com.weldatra.paysdk.utils.MCLog;

public class ChangeRoleName {
    String type;
    String role_id;
    String role_name;
    /**
     * Optional listener; when it is null, result messages are received but go nowhere.
     */
    ChangeRoleNameCallback rnc;
    String serverId;
    String serverName;

    public static final String TAG = "ChangeRoleName";

    /**
     * A null type is logged and left null; it is used only in log output, never in the request.
     */
    public ChangeRoleName(String type, String role_id, String role_name,
            ChangeRoleNameCallback rnc) {
        if (type != null) {
            this.type = type;
        } else {
            MCLog.w(TAG, "#type is null");
        }
        this.role_id = role_id;
        this.role_name = role_name;
        this.rnc = rnc;
    }
    /**
     * 带服区id的修改角色名
     * @param type
     * @param role_id
     * @param role_name
     * @param serverId
     * @param serverName
     * @param rnc
     */
    public ChangeRoleName(String type, String role_id, String role_name,
    		String serverId, String serverName, ChangeRoleNameCallback rnc ) {
    	if (type != null) {
    		this.type = type;
    	} else {
    		MCLog.w(TAG, "#type is null");
    	}
    	this.role_id = role_id;
    	this.role_name = role_name;
    	this.rnc = rnc;
    	this.serverId = serverId;
    	this.serverName = serverName;
    }

    /**
     * Built at construction with the no-argument Handler, so it runs on the constructing thread's
     * Looper; that thread must have one or construction throws.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 85 maps to callback "0" and code 86 to "1"; other codes are ignored.
                case 85:
                    if (getRnc() != null) {
                        getRnc().callback("0");
                    }
                    break;
                case 86:
                    if (getRnc() != null) {
                        getRnc().callback("1");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void change(Context context) {
        // Requires channelAndGame to be non-null and its account non-empty; otherwise a warning is
        // logged and the request is skipped.
        if (PersonalCenterModel.getInstance().channelAndGame != null
                && !TextUtils
                        .isEmpty(PersonalCenterModel.getInstance().channelAndGame
                                .getAccount())) {
            MCLog.w(TAG, "#type" + type);
            // 发送请求
            ChangeRoleNameProcess ps = new ChangeRoleNameProcess();
            ps.setRole_id(role_id);
            ps.setRole_name(role_name);
            // The request type is fixed at "1" for renames.
            ps.setType("1");
            ps.post(mHandler, context);
        } else {
            MCLog.w(TAG, "请登录");
        }
    }
    /**
     * 带服区id的修改角色名
     * @param context
     */
    public void changeWithServerId(Context context){
    	// Adds serverId and serverName and posts through postWithServerId; these fields are only
    	// set by the six-argument constructor and are null otherwise.
    	if (PersonalCenterModel.getInstance().channelAndGame != null
                && !TextUtils
                        .isEmpty(PersonalCenterModel.getInstance().channelAndGame
                                .getAccount())) {
	        	MCLog.w(TAG, "#type" + type);
	        	// 发送请求
	        	ChangeRoleNameProcess ps = new ChangeRoleNameProcess();
	        	ps.setRole_id(role_id);
	        	ps.setRole_name(role_name);
	        	ps.setType("1");
	        	ps.setServerId(serverId);
	        	ps.setServerName(serverName);
	        	ps.postWithServerId(mHandler, context);
        } else {
        	MCLog.w(TAG, "请登录");
        }
    }

    /**
     * Returns rnc unchanged, null included.
     */
    public ChangeRoleNameCallback getRnc() {
        if (rnc != null) {
            return rnc;
        }
        return null;
    }

}
