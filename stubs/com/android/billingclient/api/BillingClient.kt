// Stand-in for Play billing: an in-memory store that answers unpaid unless a test sets its companion's switches.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String)

class Purchase(val packageName: String, val purchaseState: Int, val purchaseToken: String) {
    object PurchaseState { const val PURCHASED = 1 }
    class PurchasesResult(val purchasesList: List<Purchase>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

class Params(var skus: List<String> = listOf(), var sku: String = "", var purchaseToken: String = "") {
    fun setType(type: String) = this
    fun setSkusList(skusList: List<String>) = apply { skus = skusList }
    fun setSkuDetails(details: SkuDetails) = apply { sku = details.sku }
    fun setPurchaseToken(token: String) = apply { purchaseToken = token }
    fun build() = this
    companion object { fun newBuilder() = Params() }
}
typealias SkuDetailsParams = Params
typealias BillingFlowParams = Params
typealias AcknowledgePurchaseParams = Params

class BillingClient(private var listener: PurchasesUpdatedListener? = null) {
    fun setListener(purchasesUpdated: PurchasesUpdatedListener) = apply { listener = purchasesUpdated }
    fun enablePendingPurchases() = this
    fun build() = this
    /**
     * Calls back at once with code 0, while the real client connects asynchronously.
     */
    fun startConnection(stateListener: BillingClientStateListener) = stateListener.onBillingSetupFinished(BillingResult(0))
    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(held.toList())
    fun querySkuDetailsAsync(params: Params, answer: (BillingResult, MutableList<SkuDetails>) -> Unit) =
        answer(BillingResult(0), params.skus.filter { it in offered }.map { SkuDetails(it, offered.getValue(it)) }.toMutableList())

    /**
     * Answers the listener at once, with no purchase screen, and adds the new purchase to held
     * when paying; the real call only starts the flow.
     */
    fun launchBillingFlow(activity: Activity, params: Params) = listener?.onPurchasesUpdated(BillingResult(if (paying) 0 else 1),
        if (paying) mutableListOf(Purchase(activity.packageName, Purchase.PurchaseState.PURCHASED, params.sku + held.size).also { held += it }) else null)

    fun acknowledgePurchase(params: Params, answer: (BillingResult) -> Unit) =
        answer(BillingResult(if (held.any { it.purchaseToken == params.purchaseToken }) 0 else 8))

    object BillingResponseCode { const val OK = 0 }

    companion object {
        val offered = mutableMapOf<String, String>()
        val held = mutableListOf<Purchase>()
        var paying = false
        fun newBuilder(context: Context) = BillingClient()
    }
}
