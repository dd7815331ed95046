/*
 * Stand-in for the channel SDK's role report: the fields that the game sets, shown by toString.
 */
package com.brsdk.android.bean;

public class BRSdkRole {
    public enum Event { create, online, levelUp, unknown }

    public enum Gender { unknown }

    private String roleId, roleName, roleLevel, serverId, serverName, balance, createTime;
    private Event roleEvent;
    private Gender gender;

    public BRSdkRole setRoleId(String v) { roleId = v; return this; }
    public BRSdkRole setRoleName(String v) { roleName = v; return this; }
    public BRSdkRole setRoleLevel(String v) { roleLevel = v; return this; }
    public BRSdkRole setServerId(String v) { serverId = v; return this; }
    public BRSdkRole setServerName(String v) { serverName = v; return this; }
    public BRSdkRole setBalance(String v) { balance = v; return this; }
    public BRSdkRole setCreateTime(String v) { createTime = v; return this; }
    public BRSdkRole setRoleEvent(Event v) { roleEvent = v; return this; }
    public BRSdkRole setGender(Gender v) { gender = v; return this; }

    @Override
    public String toString() {
        return "BRSdkRole{event=" + roleEvent + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverId=" + serverId + ", serverName=" + serverName
                + ", balance=" + balance + ", createTime=" + createTime + ", gender=" + gender + "}";
    }
}
