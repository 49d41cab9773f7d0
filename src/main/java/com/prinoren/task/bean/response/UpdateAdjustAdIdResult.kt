/*
 * Reply to the ad id update, carrying only its status.
 */
package com.prinoren.task.bean.response

class UpdateAdjustAdIdResult(val res: BaseResult)
