/*
 * A subscription paywall screen that plays a looping background video and an animated button, and
 * sends the user on to RootActScreen once a subscription is owned or newly bought. onCreate builds
 * the billing client and connects. The setup callback queries the product details and the owned
 * purchases. The details callback stores the product and fills its store price into the texts. A
 * tap on the button needs that stored product to launch the purchase flow. Purchase updates are
 * acknowledged, and only a successful acknowledgment triggers navigation.
 */
package fla.shs.kknhh22

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.gif.GifDrawable
import fla.shs.kknhh22.databinding.PurpleBillingBinding

class classic : AppCompatActivity() {
    /**
     * Set when the owned-purchases query finds a purchased item; read only inside the setup
     * callback to decide whether to fetch product details.
     */
    var subscribed = false

    private lateinit var binding: PurpleBillingBinding

    /**
     * Stays null until the details query returns the matching SKU; the click handler depends on
     * this null check.
     */
    private var skuDetails: SkuDetails?= null
    private lateinit var bp: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=PurpleBillingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.purpltvPrivacy.setOnClickListener {say(R.string.jjPrivacy)}
        binding.purpltvTerms.setOnClickListener {say(R.string.jjTerms)}

        // Routes every purchase result from the billing flow to onPurchasesUpdatedKT.
        val buttonListener = PurchasesUpdatedListener {
                billingResult, purchases -> onPurchasesUpdatedKT(billingResult, purchases)
        }
        val glide = Glide.with(this)
        val requestBuilder: RequestBuilder<GifDrawable> =  glide.asGif().load(R.drawable.purplestar)
        requestBuilder.into(binding.buttonClick)

        bp = BillingClient.newBuilder(this).setListener(buttonListener)
            .enablePendingPurchases().build()

        // Connection is asynchronous; all product and purchase queries start from the setup
        // callback, not from onCreate.
        bp.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                onBillingSetupFinishedKT(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                // Reconnects with this same listener object, so a later successful setup runs the
                // queries again.
                bp.startConnection(this)
                butter()
            }
        })

        // A tap made before the product details arrive only shows a toast instead of opening the
        // purchase flow.
        binding.buttonClick.setOnClickListener{
            if (skuDetails != null){
                val billingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails!!)
                        .build()
                bp.launchBillingFlow(this, billingFlowParams)
            }
            else Toast.makeText(this, "No sku", Toast.LENGTH_LONG).show()
        }
    }

    fun onBillingSetupFinishedKT(billingResult: BillingResult){
        if (billingResult.responseCode ==
            BillingClient.BillingResponseCode.OK) {
            // Product details are fetched only while subscribed is false and the resource view is
            // hidden; it can only already be true if setup has finished before.
            if (!subscribed){
                binding.resource.visibility = View.GONE
                val skuList =
                    mutableListOf(
                        SKU
                        )
                val params = SkuDetailsParams.newBuilder()
                    .setType(standUP)
                    .setSkusList(skuList)
                    .build()
                bp.querySkuDetailsAsync(params){
                        billingResult, skuDetailsList -> onSkuDetailsResponseKT(billingResult, skuDetailsList)
                }
            }
            // Every owned purchase from this package in the PURCHASED state sets subscribed and
            // leaves the screen.
            val purchasesResult = bp.queryPurchases(standUP)
            val purchases = purchasesResult.purchasesList
            if (purchases != null) {
                for (purchase in purchases) {
                    if (purchase.packageName == packageName &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        subscribed = true
                        stra()
                    }
                }
            }
        }
    }

    private fun butter(): Toast? {
        return Toast.makeText(this, "no connection", Toast.LENGTH_LONG)
    }

    fun onPurchasesUpdatedKT(billingResult: BillingResult, purchases: MutableList<Purchase>?){
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
            if (purchases != null) {
                for (purchase in purchases){
                    // Purchases in any other state, such as pending, are not acknowledged here.
                    if (purchase.packageName == packageName &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build()
                        bp.acknowledgePurchase(acknowledgePurchaseParams) {
                                ackResult ->
                            onAcknowledgePurchaseResponseKOT(ackResult) }
                    }
                }
            }
        }
    }

    /**
     * Opens the URL stored in the given string resource in whatever app handles ACTION_VIEW.
     */
    fun say(resId: Int){
        val url = getString(resId)
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Navigation waits for a successful acknowledgment; a failed one leaves the user on this
     * screen.
     */
    fun onAcknowledgePurchaseResponseKOT(billingResult: BillingResult){
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
            stra()
        }
    }

    /**
     * finish removes the paywall, so pressing back from RootActScreen does not return here.
     */
    private fun stra() {
        val intent = Intent(this, RootActScreen::class.java)
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        binding.purpleVid.setVideoPath(path() + packageName + "/" +
                R.raw.catbox)
        // Looping is set once the player is prepared, so the video restarts when it ends.
        binding.purpleVid.setOnPreparedListener { player -> player.isLooping = true }
        binding.purpleVid.start()
    }

    fun onSkuDetailsResponseKT(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?){
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList){
                    if (skuDetails.sku ==
                        SKU
                        ){
                        this.skuDetails = skuDetails
                        // The literal "$16.99" in each string is swapped for the store's localized
                        // price; for example, a price of "€9.99" turns "only $16.99" into "only
                        // €9.99".
                        binding.purpltvTitle.text = getString(R.string.spicyTitle).replace("$16.99", skuDetails.price)
                        binding.purpltvFull1.text = getString(R.string.ftpFull2).replace("$16.99", skuDetails.price)
                        binding.purpltvFull.text = getString(R.string.ftpFull).replace("$16.99", skuDetails.price)
                    }
                }
            }
        }
    }

    /**
     * Returns the resource URI scheme prefix that onResume joins to the package name and resource
     * id.
     */
    private fun path(): String? {
        return "android.resource://"
    }


    /**
     * The billing library's subscription type string, used for both the details query and the
     * purchases query.
     */
    private val standUP = "subs"

}
