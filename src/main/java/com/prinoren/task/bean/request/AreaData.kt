/*
 * Request body for the phone area list: token, language, regions.
 */
package com.prinoren.task.bean.request

class AreaData(val authToken: String?, val language: String?, val regions: String?)
