/*
 * Collects a role's id, level and, optionally, its name and server details, then sends them
 * through a ChangePlayerLevelProcess request and passes the outcome to a
 * ChangePlayerLevelCallback. The request only goes out when PersonalCenterModel holds a login
 * account. The request posts its result back to an internal Handler, whose message code picks the
 * string given to the callback. Build the object first, then call change or changeWithServerId;
 * with no logged-in account, neither method sends anything and the callback is never called.
 */
package com.weldatra.paysdk.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.ChangePlayerLevelCallback;
import com.weldatra.paysdk.http.process.ChangePlayerLevelProcess;
import com.weldatra.paysdk.utils.MCLog;

public class ChangePlayerLevel {
    String type;
    String role_id;
    String role_level;
    String role_name;
    String serverId;
    String serverName;

    /**
     * Receives "0" or "1" once the request reports back; it may be null, in which case results are
     * dropped.
     */
    ChangePlayerLevelCallback plca;

    public static final String TAG = "ChangePlayerLevel";

    /**
     * A null type only logs a warning and leaves the field null; apart from that, type appears
     * only in log output.
     */
    public ChangePlayerLevel(String type, String role_id, String role_level,
            ChangePlayerLevelCallback plca) {
        if (type != null) {
            this.type = type;
        } else {
            MCLog.w(TAG, "#type is null");
        }
        this.role_id = role_id;
        this.role_level = role_level;
        this.plca = plca;
    }
    public ChangePlayerLevel(String type, String role_id , String role_name, String role_level,
            String serverId, String serverName, ChangePlayerLevelCallback plca) {
        if (type != null) {
            this.type = type;
        } else {
            MCLog.w(TAG, "#type is null");
        }
        this.role_id = role_id;
        this.role_name = role_name;
        this.role_level = role_level;
        this.plca = plca;
        this.serverName = serverName;
        this.serverId = serverId;
    }

    /**
     * The no-argument Handler is created with the instance, so it binds to the constructing
     * thread's Looper and callbacks run on that thread; constructing on a thread with no Looper
     * throws.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 85 gives callback "0" and code 86 gives "1"; any other code is ignored.
                case 85:
                    if (getPlca() != null) {
                        getPlca().callback("0");
                    }
                    break;
                case 86:
                    if (getPlca() != null) {
                        getPlca().callback("1");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void change(Context context) {
        // Logged in means channelAndGame is non-null and its account is non-empty; otherwise only
        // a warning is logged.
        if (PersonalCenterModel.getInstance().channelAndGame != null
                && !TextUtils
                        .isEmpty(PersonalCenterModel.getInstance().channelAndGame
                                .getAccount())) {
            MCLog.w(TAG, "#type" + type);
            // 发送请求
            ChangePlayerLevelProcess ps = new ChangePlayerLevelProcess();
            ps.setRole_id(role_id);
            ps.setRole_level(role_level);
            // The request type is always sent as "2", whatever type was given to the constructor.
            ps.setType("2");
            ps.post(mHandler, context);
        } else {
            MCLog.w(TAG, "请登录");
        }
    }
    /**
     * 带服区名的修改用户等级
     * @param context
     */
    public void changeWithServerId(Context context){
    	// Uses the same login check as change, but also sends the role name and both server fields
    	// through postWithServer; with the four-argument constructor those fields are still null.
    	if (PersonalCenterModel.getInstance().channelAndGame != null
                && !TextUtils
                        .isEmpty(PersonalCenterModel.getInstance().channelAndGame
                                .getAccount())) {
            MCLog.w(TAG, "#type" + type);
            // 发送请求
            ChangePlayerLevelProcess ps = new ChangePlayerLevelProcess();
            ps.setRole_id(role_id);
            ps.setRole_name(role_name);
            ps.setRole_level(role_level);
            ps.setType("2");
            ps.setServerId(serverId);
            ps.setServerName(serverName);
            
            ps.postWithServer(mHandler, context);
    	} else {
            MCLog.w(TAG, "请登录");
        }
    }

    /**
     * Same as returning plca directly: null when no callback was given.
     */
    public ChangePlayerLevelCallback getPlca() {
        if (plca != null) {
            return plca;
        }
        return null;
    }

}
