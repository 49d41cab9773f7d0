package com.prinoren.task

import android.os.Looper
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.server.SdkServer
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.response.LoginResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture

/** Test support: the server stand-in, a signed-in role, and waiting while the main looper turns. */
object TaskServer {
    val server: SdkServer get() = SdkServer.start()

    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the work off the main thread, as the SDK's coroutines do, and waits for its result. */
    fun <T> await(work: suspend () -> T): T {
        val result = CompletableFuture.supplyAsync { runBlocking { work() } }
        waitUntil { result.isDone }
        return result.get()
    }

    /** Signs the device in as a guest, and enters a role, as the game does after login. */
    fun loginWithRole(deviceId: String): LoginResult {
        server
        BasicInfo.instance.deviceId = deviceId
        val login = await { UserTaskPresenter.guestLogin() }
        CommonDataDepot.loginResultLiveData.value = login
        CommonDataDepot.roleInfoLiveData.value =
            RoleInfo.Builder().serverId("s1").serverName("Server 1").roleId("r1").roleName("Ann").build()
        return login
    }

    fun payment(login: LoginResult, productCode: String = "gem_60") = PaymentInfo.Builder()
        .productCode(productCode).serverId("s1").serverName("Server 1").roleId("r1").roleName("Ann")
        .gameOrderId("game-1").gameExt("ext-1").amount(499).currency("usd").build().apply {
            platformUId = login.platformUId
            authToken = login.authToken
        }

    /** A store's purchase JSON for the product, and the form the SDK keeps and uploads it in. */
    fun purchase(productId: String) = """{"productId":"$productId","purchaseToken":"${System.nanoTime()}"}"""

    fun upload(purchase: String) = Base64Coder.compressAndEncode(Base64Coder.encodeString(purchase), true)
}
