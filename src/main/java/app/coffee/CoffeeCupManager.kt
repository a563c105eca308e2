/*
 * Offers an optional three-tier "coffee" purchase and records the chosen tier and its expiry in
 * shared preferences. The instance starts CoffeeCupStateLoader in the background when it is built,
 * and callers that need loaded state suspend in waitForInit. giveCoffeeU queries the three SKUs
 * and fills a dialog with their titles and prices. It hands the clicked tier to buyCoffee, which
 * calls BillingManager.purchase and, on success, stores the tier index in CoffeePref and its end
 * time in DatePref. resetItem consumes the stored tier's product and clears the pref back to -1.
 */
package app.coffee

import alert.SmartAlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.app.Application
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import billing.BillingManager
import billing.ProductType
import com.android.billingclient.api.SkuDetails
import com.valsara.paradox.R
import com.panaustikx.smartalert.AlertType
import common.SingletonHolder
import helpers.shouldShowPrivacyLink
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * The constructor is private, so instances come only through the companion's SingletonHolder.
 */
class CoffeeCupManager private constructor(application: Application) {
    /**
     * waitForInit polls this flag. Nothing in this class sets it, so the loader must set it to
     * true or waiters never resume.
     */
    var initialized = false
    /**
     * Must be assigned before buyCoffee or canGiveACoffeeCupU read it. An empty value makes
     * canGiveACoffeeCupU return false.
     */
    lateinit var appKeyBase64: String
    internal val prefs = application.getSharedPreferences("com.valsara.inapp", Context.MODE_PRIVATE)
    internal val billing = BillingManager.getInstance(application.applicationContext as Application)
    /**
     * Stays true while a purchase coroutine runs, and giveCoffeeU returns early during that time.
     */
    var purchasing = false

    init {
        // Loading runs on GlobalScope, so the constructor returns before any state is loaded.
        GlobalScope.launch {
            CoffeeCupStateLoader(this@CoffeeCupManager, application)()
        }
    }

    private fun buyCoffee(details: SkuDetails, cupNumber: Int) {
        purchasing = true
        GlobalScope.launch {
            // A SKU containing "android.test" gets a null key instead of appKeyBase64.
            val response = billing.purchase(details, if (details.sku.contains("android.test")) null else appKeyBase64)
            purchasing = false
            // Only results 1 and 2 are treated as success. Any other value leaves the prefs
            // untouched.
            if (response == 1 || response == 2) {
                this@CoffeeCupManager.setCoffeePref(cupNumber)
                // The expiry is the purchase time plus the tier's duration. For cup 0 that is now
                // + 20,736,000,000 ms.
                prefs.edit().putLong("DatePref", System.currentTimeMillis() + coffeeDurations[cupNumber])
                    .apply()
                // With no current activity the thank-you dialog is skipped, but the prefs are
                // already saved.
                val onAct = billing.activityTracker.currentActivity ?: return@launch
                val message = SmartAlertDialog(onAct, AlertType.Success, true, true, false)
                message.setTitleResource(R.string.thanksTitle)
                message.setMessageText(message.context.getString(R.string.thanks))
                message.setCloseButton(message.context.getString(R.string.close), null)
                message.show()
            }
        }
    }

    suspend fun canGiveACoffeeCupU(): Boolean {
        waitForInit()
        // Refuses when the FreeAdPref flag is set or when any tier is already stored.
        if (prefs.getBoolean("FreeAdPref", false) || this.getCoffeePref() != -1) return false
        if (appKeyBase64 == "") return false
        return true
    }

    suspend fun giveCoffeeU(onAct: AppCompatActivity) {
        if (purchasing) return
        if (!canGiveACoffeeCupU()) return
        // All three products must come back. If fewer do, no dialog is shown.
        val skus = billing.querySkuDetails(listOf(cupSku, milkSku, cookieSku), ProductType.PRODUCT, false)
        if (skus.size != 3) return
        val container = onAct.layoutInflater.inflate(R.layout.buy_coffee, null, false)
        val cookie = container.findViewById<Button>(R.id.coffeeCookie)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(R.id.coffeeCookie))
        val cup = container.findViewById<Button>(R.id.coffeeCup)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(R.id.coffeeCup))
        val milk = container.findViewById<Button>(R.id.coffeeMilk)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(R.id.coffeeMilk))
        val noThanks = container.findViewById<Button>(R.id.noCoffee)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(R.id.noCoffee))
        var found = false
        for (skuDetails in skus) {
            val thisButton = when (skuDetails.sku) {
                cupSku -> cup
                milkSku -> milk
                cookieSku -> cookie
                else -> continue
            }
            found = true
            // Only buttons whose SKU was returned are made visible. The others keep the visibility
            // set in the layout.
            thisButton.visibility = View.VISIBLE
            thisButton.text = "%s\n%s".format(skuDetails.title, skuDetails.price)
        }
        if (!found) return
        val dialog = SmartAlertDialog(onAct, AlertType.CustomImage, false, false, true)
        dialog.setTitleResource(R.string.donate)
        dialog.setCustomView(container as LinearLayout)
        if (shouldShowPrivacyLink(onAct))
            dialog.setExtraButton(dialog.context.getString(R.string.coffeePrivacy), PrivacyLinkHandler(onAct))
        dialog.show()
        // The tier index passed here becomes CoffeePref and selects the entry in coffeeDurations.
        cup.setOnClickListener {
            dialog.dismiss()
            buyCoffee(skus[0], 0)
        }
        milk.setOnClickListener {
            dialog.dismiss()
            buyCoffee(skus[1], 1)
        }
        cookie.setOnClickListener {
            dialog.dismiss()
            buyCoffee(skus[2], 2)
        }
        noThanks.setOnClickListener { dialog.dismiss() }
    }

    suspend fun resetItem() {
        if (this.getCoffeePref() == -1) return
        // The stored index picks the SKU from skuIdsLazy. The pref is cleared only when consume
        // returns true, so after a failed consume the tier stays recorded.
        if (billing.consume(skuIdsLazy.value[getCoffeePref()], ProductType.PRODUCT))
            setCoffeePref(-1)
    }

    suspend fun waitForInit() {
        while (!initialized)
            // This is a polling loop. yield lets other coroutines on the dispatcher run between
            // checks instead of blocking the thread.
            yield()
    }

    /**
     * -1 means that no tier is stored.
     */
    internal fun getCoffeePref() = prefs.getInt("CoffeePref", -1)

    internal fun setCoffeePref(value: Int) {
        // Values outside -1..2 throw IllegalArgumentException, which keeps the pref either -1 or a
        // valid index into skuIdsLazy and coffeeDurations.
        require(value in -1..2)
        prefs.edit().putInt("CoffeePref", value).apply()
    }

    // The init coroutine reads adFreeSku when it runs, so set it before first getInstance.
    companion object : SingletonHolder<CoffeeCupManager, Application>(::CoffeeCupManager) {
        /**
         * The SKU ids start empty and must be assigned before use. skuIdsLazy captures them on
         * first access, so later changes are not seen by resetItem.
         */
        var cupSku = ""
        var milkSku = ""
        var cookieSku = ""
        var adFreeSku = ""

        /**
         * Order must match the cup indices 0, 1 and 2 used for coffeeDurations and the stored
         * CoffeePref, since resetItem looks up the SKU by that pref.
         */
        internal val skuIdsLazy = lazy { arrayOf(cupSku, milkSku, cookieSku) }
        // How long each purchase lasts: 240, 480 and 720 days in milliseconds
        internal val coffeeDurations = arrayOf(240L * 24 * 60 * 60 * 1000, 480L * 24 * 60 * 60 * 1000, 720L * 24 * 60 * 60 * 1000)
    }

}
