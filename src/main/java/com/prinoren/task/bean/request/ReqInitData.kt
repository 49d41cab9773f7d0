package com.prinoren.task.bean.request

import com.prinoren.core.common.bean.BasicInfo

/** The SDK init request: the app and the client's language and region. */
class ReqInitData {
    val packageName = BasicInfo.instance.packageName
    val versionName = BasicInfo.instance.versionName
    val channelId = BasicInfo.instance.channelId
    val language = BasicInfo.instance.language
    val regions = BasicInfo.instance.regions
}
