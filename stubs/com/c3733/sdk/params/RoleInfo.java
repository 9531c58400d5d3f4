/* Stand-in for the game platform's SDK (sign-in and billing are not rebuilt here): only what MainActivity calls. */
package com.c3733.sdk.params;

public class RoleInfo {
    public final String roleId;
    public final String roleName;
    public final String serverId;
    public final String serverName;
    public final long roleLevel;
    public final long time;

    public RoleInfo(String roleId, String roleName, String serverId, String serverName, long roleLevel, long time) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
        this.time = time;
    }
}
