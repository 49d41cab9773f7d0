/*
 * Gift reply; giftCode stays null when built from a status.
 */
package com.prinoren.task.bean.response

class GetGiftResult(val res: BaseResult) {
    var giftCode: String? = null
}
