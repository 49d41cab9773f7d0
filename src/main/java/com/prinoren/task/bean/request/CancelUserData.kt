package com.prinoren.task.bean.request

class CancelUserData(val authToken: String?, val cancel: Boolean)
