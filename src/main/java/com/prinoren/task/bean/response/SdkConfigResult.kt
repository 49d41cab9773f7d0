/*
 * Config reply; sdkConfig is null when built from a status.
 */
package com.prinoren.task.bean.response

class SdkConfigResult(val res: BaseResult) {
    var sdkConfig: SdkConfig? = null
}
