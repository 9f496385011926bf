/*
 * Carries one role's data plus an infoType naming the kind of upload, and the four string
 * constants give event values for that field. Every field is a String with a plain getter and
 * setter, and nothing checks values against each other or against the constants.
 */
package com.nordetix.dkw.sdk.info;

//角色信息
public class RoleInfo {
    /**
     * 启动游戏
     */
    public static final String PLAY_GAME = "playGame";
    /**
     * 设置角色
     */
    public static final String SET_ROLE = "setRole";
    /**
     * 创建角色
     */
    public static final String CREATE_ROLE = "createRole";
    /**
     * 角色升级
     */
    public static final String ROLE_LEVEL_UP = "levelUp";

    private String sUserId;
    private String roleId;
    private String roleName;
    /**
     * The level is kept as text, so a numeric level has to be turned into a String before
     * setRoleLevel.
     */
    private String roleLevel;
    private String serverName;
    private String serverId;
    /**
     * vip, fightValue, partyId and partyName start as empty strings, while the six fields above
     * start as null, so unset optional fields read as "" through their getters.
     */
    private String vip = "";
    private String fightValue = "";
    private String partyId = "";
    private String partyName = "";
    /**
     * No default: until setInfoType runs, getInfoType returns null.
     */
    private String infoType;//上传信息类型


    public String getInfoType() {
        return infoType;
    }

    public String getsUserId() {
        return sUserId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getVip() {
        return vip;
    }

    public String getFightValue() {
        return fightValue;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    /**
     * Accepts any string; it is not compared with PLAY_GAME, SET_ROLE, CREATE_ROLE or
     * ROLE_LEVEL_UP.
     */
    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public void setsUserId(String sUserId) {
        this.sUserId = sUserId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setFightValue(String fightValue) {
        this.fightValue = fightValue;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    @Override
    public String toString() {
        // Prints only the user id, role id, name, level and server fields; vip, fightValue, the
        // party fields and infoType are left out.
        return "RoleInfo{" +
                "sUserId='" + sUserId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverId='" + serverId + '\'' +
                '}';
    }
}
