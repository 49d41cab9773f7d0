package com.prinoren.task.bean.request

class BindPhoneData(val authToken: String?, val phone: String)
