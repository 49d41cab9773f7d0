package com.prinoren.task.bean.request

import com.prinoren.core.common.bean.BasicInfo

/** The device's ad id for the server. */
class UpdateAdjustAdIdData {
    val deviceId = BasicInfo.instance.deviceId
    val adjustAdId = BasicInfo.instance.adjustAdId
}
