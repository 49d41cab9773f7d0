/*
 * Request body for guest login, carrying only the device id.
 */
package com.prinoren.task.bean.request

class GuestLoginData(val deviceId: String?)
