/*
 * Uploads a game role's snapshot to /user/role/upload: type, user, server, role, level, VIP,
 * creation and level-up times, and extra data. Only success or failure reaches the listener.
 */
package com.ug.sdk.api.impl;

import android.text.TextUtils;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.data.UGRoleData;

import org.json.JSONObject;

public class RoleApi {

    public static void upload(UGRoleData roleData, final IApiListener listener) {
        // A blank text field is replaced by "", which addParam then drops, so that field is left
        // out. roleLevel instead defaults to "1". serverID and roleID pass through as given and
        // are likewise left out when empty.
        new ApiRequest.Builder("/user/role/upload").addParam("type", roleData.getType() + "").addParam("uid", roleData.getUid() + "").addParam("serverID", roleData.getServerID()).addParam("roleID", roleData.getRoleID()).addParam("channelID", "0").addParam("roleName", TextUtils.isEmpty(roleData.getRoleName()) ? "" : roleData.getRoleName()).addParam("roleLevel", TextUtils.isEmpty(roleData.getRoleLevel()) ? "1" : roleData.getRoleLevel()).addParam("serverName", TextUtils.isEmpty(roleData.getServerName()) ? "" : roleData.getServerName()).addParam("vip", TextUtils.isEmpty(roleData.getVip()) ? "" : roleData.getVip()).addParam("createTime", "" + roleData.getCreateTime()).addParam("lastLevelUpTime", "" + roleData.getLastLevelUpTime()).addParam("extraData", TextUtils.isEmpty(roleData.getExtraData()) ? "" : roleData.getExtraData()).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply body is ignored, and success always reports null.
                listener.onSuccess(null);
            }
            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }


}
