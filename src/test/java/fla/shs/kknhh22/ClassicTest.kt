/*
 * Robolectric tests that launch the app through its launcher intent and check the paywall's
 * animation, video, spinner, prices, purchases and policy links, using the in-memory BillingClient
 * stub as the store and shadows for started activities, toasts and view text.
 */
package fla.shs.kknhh22

import android.app.Activity
import android.view.View
import android.widget.*
import com.android.billingclient.api.*
import com.bumptech.glide.load.resource.gif.GifDrawable
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Opens the app from its manifest's launcher intent, as Android would. */
fun launch(): Activity {
    // Finds the launcher activity from the manifest instead of naming a class; setup() runs
    // create, start and resume, so the views exist on return.
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/** The start: launches the app and prints its screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val screen = launch()
        println("In front: " + (shadowOf(screen).nextStartedActivity ?: screen.intent).component!!.className)
        println(ShadowView.innerText(screen.window.decorView))
    }
}

@RunWith(RobolectricTestRunner::class)
class ClassicTest {
    @Before
    fun store() = BillingClient.run { offered[SKU] = "£2"; held.clear(); paying = false }

    private fun Activity.tap(id: Int) = apply { findViewById<View>(id)!!.performClick() }

    private fun Activity.opened() = shadowOf(this).nextStartedActivity?.component?.shortClassName

    @Test
    fun openingShowsThePaywall() {
        val paywall = launch()
        val star = paywall.findViewById<ImageView>(R.id.buttonClick)!!
        // Polls up to 100 times, 50 ms apart, idling the main looper so an image loaded off the
        // main thread can arrive.
        for (i in 1..100) if (star.drawable !is GifDrawable) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertTrue(star.drawable is GifDrawable)
        val video = shadowOf(paywall.findViewById<VideoView>(R.id.purpleVid))
        assertEquals("android.resource://fla.shs.kknhh22/${R.raw.catbox}", video.videoPath)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.resource)!!.visibility)
    }

    @Test
    fun storePriceReplacesTheListedOne() {
        // Splitting on £2 yields one piece more than its occurrences, so this asserts exactly
        // three.
        assertEquals(3, ShadowView.innerText(launch().window.decorView).split("£2").size - 1)
    }

    @Test
    fun buyingUnpaidKeepsThePaywallAndWithoutDetailsSaysNoSku() {
        // Unpaid, the stub answers code 1 with no purchases, so the paywall must neither finish
        // nor toast.
        assertFalse(launch().tap(R.id.buttonClick).isFinishing || ShadowToast.shownToastCount() > 0)
        BillingClient.offered.clear()
        launch().tap(R.id.buttonClick)
        assertEquals("No sku", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paidFlowIsAcknowledgedAndOpensRoot() {
        BillingClient.paying = true
        assertEquals(".RootActScreen", launch().tap(R.id.buttonClick).opened())
    }

    @Test
    fun heldPurchaseOfThisAppOpensRootAtStart() {
        // A purchase held for another package must not unlock the app; only a matching package
        // name opens RootActScreen at launch.
        BillingClient.held += Purchase("other.app", Purchase.PurchaseState.PURCHASED, "other")
        assertNull(launch().opened())
        BillingClient.held += Purchase("fla.shs.kknhh22", Purchase.PurchaseState.PURCHASED, "own")
        assertEquals(".RootActScreen", launch().opened())
    }

    @Test
    fun linksOpenTheirPages() {
        val paywall = launch()
        for ((id, url) in listOf(R.id.purpltvPrivacy to R.string.jjPrivacy, R.id.purpltvTerms to R.string.jjTerms)) {
            val page = shadowOf(paywall.tap(id)).nextStartedActivity
            assertEquals("android.intent.action.VIEW" to paywall.getString(url), page.action to page.dataString)
        }
    }
}
