/*
 * Holds the game's current role, set through its builder, and turns it into a string map for event
 * properties.
 */
package com.prinoren.task.bean

/** The game's current role. */
class RoleInfo private constructor() {
    var serverId: String? = null
    var serverName: String? = null
    var platformUId: String? = null
    var roleId: String? = null
    var roleName: String? = null
    /**
     * roleLevel, battleStrength and roleCTime are nullable, so an unset one is dropped by
     * toDataMap.
     */
    var roleLevel: Int? = null
    /**
     * vipLevel is never null and so always appears: a role with only roleId "r1" set maps to
     * {roleId=r1, vipLevel=0}, in declaration order.
     */
    var vipLevel = 0
    var battleStrength: Long? = null
    var roleCTime: Long? = null

    /** The role's known members as text, for reported events. */
    fun toDataMap(): Map<String, String> = linkedMapOf(
        "serverId" to serverId, "serverName" to serverName, "platformUId" to platformUId,
        "roleId" to roleId, "roleName" to roleName, "roleLevel" to roleLevel, "vipLevel" to vipLevel,
        "battleStrength" to battleStrength, "roleCTime" to roleCTime
    ).filterValues { it != null }.mapValues { it.value.toString() }

    class Builder {
        /**
         * build returns this same instance, so later setter calls still change it.
         */
        private val info = RoleInfo()

        fun serverId(serverId: String?) = apply { info.serverId = serverId }
        fun serverName(serverName: String?) = apply { info.serverName = serverName }
        fun platformUId(platformUId: String?) = apply { info.platformUId = platformUId }
        fun roleId(roleId: String?) = apply { info.roleId = roleId }
        fun roleName(roleName: String?) = apply { info.roleName = roleName }
        fun roleLevel(roleLevel: Int?) = apply { info.roleLevel = roleLevel }
        fun vipLevel(vipLevel: Int) = apply { info.vipLevel = vipLevel }
        fun battleStrength(battleStrength: Long?) = apply { info.battleStrength = battleStrength }
        fun roleCTime(roleCTime: Long?) = apply { info.roleCTime = roleCTime }
        fun build() = info
    }
}
