// Stand-in for the AppCoins billing SDK's client factory
// (com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory).
package com.appcoins.sdk.billing.helpers

import android.content.Context
import com.appcoins.sdk.billing.AppcoinsBillingClient
import com.appcoins.sdk.billing.PurchasesUpdatedListener

object CatapultBillingAppCoinsFactory {
    /**
     * The context and public key are ignored here; the AppCoins SDK verifies purchases with that
     * key.
     */
    @JvmStatic
    fun BuildAppcoinsBilling(context: Context, base64PublicKey: String, listener: PurchasesUpdatedListener) =
        AppcoinsBillingClient(listener)
}
