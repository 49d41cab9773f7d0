/*
 * Pairs web payment status codes with their descriptive messages.
 */
package com.prinoren.web.play

enum class WebPlayStatusCode(val code: Int, val des: String) {
    FAIL_PLAY_NU_URL(11001, "Web pay address is null!"),
    PLAY_FINISH(11002, "Please complete the payment on the website!")
}
