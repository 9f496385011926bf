/*
 * Groups the values of one payment request: the amount, the game's order number, the role and
 * server it belongs to, and a pass-through string. It is a plain holder with no checks, so a zero
 * or negative amount and null strings are kept as given.
 */
package com.nordetix.dkw.sdk.info;

//支付信息
public class PayInfo {
    private int amount;//支付金额
    private String order;//游戏订单号
    private String roleId;
    private String roleName;
    private String serverId;
    private String decStr;//透传信息

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDecStr() {
        return decStr;
    }

    public void setDecStr(String decStr) {
        this.decStr = decStr;
    }
}
