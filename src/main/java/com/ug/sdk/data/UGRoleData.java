/*
 * Mutable carrier for the role details a game reports. Callers fill it through setters and pass it
 * to UGAnalytics, which hands the same instance to each analytics plugin's onCreateRole,
 * onEnterGame or onLevelup. Level and VIP are strings, the two times are longs, and extraData is
 * free text.
 */
package com.ug.sdk.data;

/**
 * 游戏上报的角色数据。type: 1创建角色 2进入游戏 3角色升级
 */
public class UGRoleData {

    /**
     * Boxed Integer, so it stays null until setType is called; unboxing getType() into an int
     * before then throws a NullPointerException.
     */
    private Integer type;
    private String uid;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Kept as a String, so no numeric range is enforced here.
     */
    private String roleLevel;
    private String vip;
    /**
     * Primitive long, so it reads 0 rather than null when never set; the same holds for
     * lastLevelUpTime.
     */
    private long createTime;
    private long lastLevelUpTime;
    private String extraData;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
