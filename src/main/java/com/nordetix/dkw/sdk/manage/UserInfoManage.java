/*
 * Holds the session state for the whole process in one lazily created instance: login flag, main
 * account token and name, sub-account name, real-name flag, age, and game server and role. Setters
 * and getters read and write these fields directly, and clearUserData resets them all on logout.
 */
package com.nordetix.dkw.sdk.manage;

/**
 * 用户信息提供类
 */
public class UserInfoManage {
    private static UserInfoManage userInfoManage;
    /**
     * These flags start false, and age starts at 0, until a setter runs.
     */
    private boolean isLogin;//是否登录状态
    /**
     * Null until first set, while clearUserData later sets it to "", so readers should treat both
     * values as "no token".
     */
    private String accessToken;//主号登录后得到的accessToken
    private String userName;//用户账号(主号标识)
    private String sUserName;//小号账号;
    private boolean isReanName;//判断是否实名认证
    private int age;//用户年龄
    /**
     * Unlike the account fields, server, role and roleId start as "" rather than null.
     */
    private String server="";
    private String role ="";
    private String roleId = "";

    private UserInfoManage() {

    }

    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static UserInfoManage getInstance() {
        if (userInfoManage == null) {
            userInfoManage = new UserInfoManage();
        }
        return userInfoManage;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isReanName() {
        return isReanName;
    }

    public int getAge() {
        return age;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setReanName(boolean reanName) {
        isReanName = reanName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getServer() {
        return server;
    }

    public String getRole() {
        return role;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getsUserName() {
        return sUserName;
    }

    public void setsUserName(String sUserName) {
        this.sUserName = sUserName;
    }

    /**
     * Returns every field to its empty value. The account strings become "" rather than the null
     * they held before any login.
     */
    public void clearUserData() {
        isLogin = false;
        accessToken = "";
        userName = "";
        sUserName = "";
        isReanName  =false;
        age = 0;
        server = "";
        role = "";
        roleId = "";
    }
}
