package com.prinoren.task.constant

import com.prinoren.core.common.util.ResourceUtil

/** The server's addresses: the settings sdk_api_base and sdk_api_advanced. */
object TaskConfig {
    fun buildBaseApiUrl(path: String) = ResourceUtil.findStringByName("sdk_api_base") + path

    fun buildAdvancedApiUrl(path: String) = ResourceUtil.findStringByName("sdk_api_advanced") + path
}
