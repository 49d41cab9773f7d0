package com.prinoren.task.bean.request

class SdkConfigData {
    /** "all", or one part of the config */
    var sdkConfigType: String? = null
}
