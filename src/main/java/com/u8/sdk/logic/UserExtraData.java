/*
 * Holds the role facts of one submitExtraData call as plain fields with getters and setters.
 * Nothing here checks dataType or parses the numbers kept as text, so each reader must do both.
 */
package com.u8.sdk.logic;

/**
 * The role facts a game submits through U8User.submitExtraData. dataType: 2 role created,
 * 3 entered the server, 4 role updated. roleLevel and rolePower are numbers as text.
 */
public class UserExtraData {
    /**
     * Zero until set, which matches none of the kinds 2, 3 or 4.
     */
    private int dataType;
    private int serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Kept as text, so a level of 35 arrives as "35" and may also be null or not numeric.
     */
    private String roleLevel;
    private String rolePower;
    private long roleCreateTime;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public int getServerID() { return serverID; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRolePower() { return rolePower; }
    public void setRolePower(String rolePower) { this.rolePower = rolePower; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
}
