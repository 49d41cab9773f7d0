package com.prinoren.task.bean.response;

import com.prinoren.core.common.constant.CommonStatusCode;

/**
 * The status part of every server answer. Java, so that Kotlin reads isSuccess both as a property and
 * as isSuccess().
 */
public class BaseResult {
    private final int code;
    private final String msg;

    public BaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CommonStatusCode.SUCCESS.getCode();
    }
}
