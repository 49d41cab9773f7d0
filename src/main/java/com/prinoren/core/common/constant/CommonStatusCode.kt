/*
 * Status codes and their messages: SUCCESS is 0 and the failures take 10001 to 10004, and
 * ThirdAuthResult defaults to SUCCESS's code and text.
 */
package com.prinoren.core.common.constant

enum class CommonStatusCode(val code: Int, val des: String) {
    SUCCESS(0, "Success"),
    CANCEL(10001, "Cancelled!"),
    TIMEOUT(10002, "Timed out, please try again!"),
    FAIL_NORESPONE(10003, "The server did not answer, please try again later!"),
    FAIL_NOTLOGGED(10004, "Please log in first!")
}
