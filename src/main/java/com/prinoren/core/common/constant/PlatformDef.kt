package com.prinoren.core.common.constant

/** The sign-in platforms. platformName keys thirdAuthPresenters and the nickname_<name> strings. */
enum class PlatformDef(@JvmField val platformId: Int, val platformName: String) {
    GUEST(0, "GUEST"),
    PT(1, "PT"),
    GP(2, "GP"),
    FB(3, "FB"),
    HUAWEI(4, "HUAWEI"),
    OPPO(5, "OPPO"),
    QOO(6, "QOO"),
    NAVER(7, "NAVER"),
    LD(8, "LD"),
    NOWGG(9, "NOWGG"),
    YL(10, "YL"),
    STARCORE(11, "STARCORE"),
    MUMU(12, "MUMU"),
    QUICK(13, "QUICK");

    fun getPlatformId(): Int = platformId

    companion object {
        /** The platform of the store this build sells through. */
        @JvmField
        val STOREPLATFORM = GP

        /** GUEST for a name that is none of them. */
        @JvmStatic
        fun getPlatformDefByName(name: String): PlatformDef =
            entries.firstOrNull { it.platformName.equals(name, ignoreCase = true) } ?: GUEST

        /** GUEST for an id that is none of them. */
        @JvmStatic
        fun getPlatformDefById(id: Int): PlatformDef = entries.firstOrNull { it.platformId == id } ?: GUEST
    }
}
