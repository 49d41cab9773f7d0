/*
 * VIP points reply; vipPoints is 0 unless set.
 */
package com.prinoren.task.bean.response

class VipPointResult(val res: BaseResult) {
    var vipPoints = 0f
}
