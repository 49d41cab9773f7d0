// Stand-in for the AppCoins billing SDK's connection listener
// (com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener).
package com.appcoins.sdk.billing.listeners

interface AppCoinsBillingStateListener {
    fun onBillingSetupFinished(billingResponse: Int)

    fun onBillingServiceDisconnected()
}
