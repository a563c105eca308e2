// Stand-in for the billing service, which is not rebuilt here. It offers the products of its own
// small list, owns only what a test's own call puts in `owned`, and answers every purchase unpaid.
package billing

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import common.SingletonHolder
import org.json.JSONObject

/**
 * Serves a fixed three-product catalogue as SkuDetails and answers ownership, purchase records and
 * consumption from the shared `owned` map, while ActivityTracker, registered at construction,
 * holds the last resumed activity until that same activity pauses.
 */
enum class ProductType { PRODUCT }

class BillingManager private constructor(application: Application) {
    val activityTracker = ActivityTracker().also { application.registerActivityLifecycleCallbacks(it) }

    /** Owned product ids with their purchase times. */
    val owned = mutableMapOf<String, Long>()

    fun querySkuDetails(ids: List<String>, type: ProductType, flag: Boolean): List<SkuDetails> =
        ids.mapNotNull { id ->
            PRODUCTS[id]?.let { (title, price) ->
                SkuDetails(JSONObject(mapOf("productId" to id, "type" to "inapp", "title" to title, "price" to price)).toString())
            }
        }

    fun purchase(details: SkuDetails, key: String?): Int = UNPAID

    fun isPurchased(id: String, type: ProductType): Boolean = id in owned

    fun queryPurchase(id: String, type: ProductType): Purchase? = owned[id]?.let {
        Purchase(JSONObject(mapOf("productId" to id, "purchaseTime" to it)).toString(), "")
    }

    fun consume(id: String, type: ProductType): Boolean = owned.remove(id) != null

    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        var currentActivity: Activity? = null

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object : SingletonHolder<BillingManager, Application>(::BillingManager) {
        const val UNPAID = 0
        private val PRODUCTS = mapOf(
            "coffee_cup" to ("Cup of coffee" to "€1.99"),
            "coffee_milk" to ("Coffee with milk" to "€3.99"),
            "coffee_cookie" to ("Coffee and cookie" to "€5.99")
        )
    }
}
