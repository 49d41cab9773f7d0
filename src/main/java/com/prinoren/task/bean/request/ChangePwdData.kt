package com.prinoren.task.bean.request

class ChangePwdData(val authToken: String?, val oldPwd: String, val newPwd: String)
