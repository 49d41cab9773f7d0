package com.prinoren.task.bean.response

/** The answer of a call that only reports its status. */
class OpResult(val res: BaseResult)
