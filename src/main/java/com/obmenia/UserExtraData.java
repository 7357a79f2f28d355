/*
 * Carries one role report: dataType plus role, level, server, currency and vip values, all but
 * dataType kept as strings. SdkManager.reportUserData sends each field as a request parameter,
 * with dataType turned into its decimal text.
 */
package com.obmenia;

/**
 * 角色数据，由游戏通过 BeApi.submitExtendData 上报。
 * dataType：1 选择服务器，2 创建角色，3 进入游戏，4 等级提升，5 退出游戏，6 其他。
 */
public class UserExtraData {
    /**
     * Left unset it stays 0, which is none of the kinds listed above, and is sent as 0.
     */
    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Held as text, so a level such as 35 is sent exactly as given, with no numeric check.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String moneyNum;
    private String vip;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
