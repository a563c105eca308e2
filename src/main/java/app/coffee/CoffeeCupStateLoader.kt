/*
 * Restores purchase state from the billing client into the manager and its prefs, then sets
 * appKeyBase64 and marks the manager initialized on every path. An ad-free purchase ends the work
 * early with no preference and an empty key. Otherwise the first owned item picks a preference
 * index, and that purchase's time plus the index's duration is stored as the due date. An expired
 * due date resets the item, and only when no item remains is the key loaded from resources.
 */
package app.coffee

import android.app.Application
import billing.ProductType
import com.valsara.paradox.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoffeeCupStateLoader(private val manager: CoffeeCupManager, private val application: Application) {

    suspend operator fun invoke() {
        val productType = ProductType.PRODUCT
        val billing = manager.billing
        val isAdFreePurchased = billing.isPurchased(CoffeeCupManager.adFreeSku, productType)
        manager.prefs.edit().putBoolean("FreeAdPref", isAdFreePurchased).apply()

        if (isAdFreePurchased) {
            manager.setCoffeePref(-1)
            manager.appKeyBase64 = ""
            manager.initialized = true
            return
        }

        // Order sets precedence: cup (0) wins over milk (1), which wins over cookie (2), and -1
        // means none is owned.
        val coffeePref = when {
            billing.isPurchased(CoffeeCupManager.cupSku, productType) -> 0
            billing.isPurchased(CoffeeCupManager.milkSku, productType) -> 1
            billing.isPurchased(CoffeeCupManager.cookieSku, productType) -> 2
            else -> -1
        }
        manager.setCoffeePref(coffeePref)

        if (coffeePref != -1) {
            val purchase = billing.queryPurchase(CoffeeCupManager.skuIdsLazy.value[coffeePref], productType)
            if (purchase != null) {
                val purchaseTime = purchase.purchaseTime
                // The index picks entries from both skuIdsLazy and coffeeDurations, so those lists
                // must keep the same order as the when above.
                val dueDate = purchaseTime + CoffeeCupManager.coffeeDurations[manager.getCoffeePref()]
                manager.prefs.edit().putLong("DatePref", dueDate).apply()
            }

            // If no purchase was returned and no DatePref was ever stored, the default of 0 makes
            // the item count as expired.
            if (System.currentTimeMillis() > manager.prefs.getLong("DatePref", 0L)) {
                manager.resetItem()
            }
        }

        // Read back from the manager rather than the local value, so any change made by resetItem
        // is seen here.
        if (manager.getCoffeePref() != -1) {
            manager.appKeyBase64 = ""
            manager.initialized = true
            return
        }

        val res = application.resources
        // Without a configured key, assemble it from its parts off the calling thread
        val value = if (res.getString(R.string.ACoffee) != "ToBeDefine") {
            res.getString(R.string.ACoffee)
        } else {
            withContext(Dispatchers.Default) {
                CoffeeStringLoader(res).invoke()
            }
        }

        manager.appKeyBase64 = value
        manager.initialized = true
    }
}
