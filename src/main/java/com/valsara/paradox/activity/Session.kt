/*
 * Keeps one CoffeeCupManager per process in Session. coffeeManager() creates it on first use,
 * copying product ids from string resources into the manager's static fields first. After
 * Session.clear, the next call repeats that setup and calls getInstance again. isOnline asks the
 * connectivity service about the active network.
 */
package com.valsara.paradox.activity

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.coffee.CoffeeCupManager
import com.valsara.paradox.R

/** What coffeeManager set up for this run of the app. */
object Session {
    var coffeeManager: CoffeeCupManager? = null

    fun clear() {
        coffeeManager = null
    }
}

/** Sets the product ids before the manager is first created, since its start-up reads them. */
fun coffeeManager(context: Context): CoffeeCupManager = Session.coffeeManager ?: with(context.resources) {
    CoffeeCupManager.cupSku = getString(R.string.coffee_cup_id)
    CoffeeCupManager.milkSku = getString(R.string.coffee_milk_id)
    CoffeeCupManager.cookieSku = getString(R.string.coffee_cookie_id)
    CoffeeCupManager.adFreeSku = getString(R.string.ad_free_id)
    CoffeeCupManager.getInstance(context.applicationContext as Application).also { Session.coffeeManager = it }
}

/**
 * No active network gives false, and so does one that is not connected.
 */
@Suppress("DEPRECATION")
fun isOnline(context: Context): Boolean =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.isConnected == true
