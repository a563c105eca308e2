/*
 * Drives MainActivity's toolbar menu under Robolectric and checks the dialogs, intents and stored
 * preferences that follow. start() builds a resumed activity and settles on the coffee manager's
 * initialized flag; open() clicks an item and settles until a newly shown dialog appears. Going
 * offline means a null active network, which isOnline reads as false. Purchases are arranged by
 * putting product ids with purchase times into BillingManager's owned map before the manager
 * starts, and their effects are read back from the inapp preferences file.
 */
package com.valsara.paradox.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.coffee.CoffeeCupManager
import app.coffee.CoffeeStringLoader
import billing.BillingManager
import com.valsara.paradox.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The menu of MainActivity: about, rate, coffee donation, coffee state at start, back. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * Milliseconds per day, for purchase ages and due dates.
     */
    private val day = 24L * 60 * 60 * 1000

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { coffeeManager(activity).initialized }
        return activity
    }

    private fun offline(c: Context) =
        shadowOf(c.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Clicks the item and waits for a new dialog to show. */
    private fun open(activity: MainActivity, item: Int): AlertDialog {
        // Remembering the previous dialog lets the wait ignore one still showing from an earlier
        // click.
        val before = latestDialog()
        shadowOf(activity).clickMenuItem(item)
        settle { latestDialog().let { it !== before && it?.isShowing == true } }
        // The cast fails if the item shows a dialog other than an AppCompat AlertDialog.
        return latestDialog() as AlertDialog
    }

    private fun Dialog.text(id: Int) = view<TextView>(id).text.toString()
    private fun coffeeItem(a: MainActivity) = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_coffee)
    private fun inapp(c: Context) = c.getSharedPreferences("com.valsara.inapp", Context.MODE_PRIVATE)
    private fun assertOpened(a: MainActivity, uri: Int) {
        // settle lets work started by the click run first; nextStartedActivity removes the intent
        // it returns, so each check sees the next one.
        settle()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(a.getString(uri), intent.dataString)
    }

    @Test
    fun aboutShowsVersionYearsAndPrivacyOnlyOnline() {
        freshApp()
        val activity = start()
        val about = open(activity, R.id.action_about)
        assertEquals("About", about.text(androidx.appcompat.R.id.alertTitle))
        assertNotNull(about.view<ImageView>(android.R.id.icon).drawable)
        // The year is read at run time, so the expected text keeps matching in later years.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals("Paradox 1.0\nCopyright © 2020–$year", about.text(android.R.id.message))
        assertEquals("Close", about.getButton(BUTTON_POSITIVE).text)
        assertEquals("Privacy", about.getButton(BUTTON_NEUTRAL).text)
        about.getButton(BUTTON_NEUTRAL).performClick()
        assertOpened(activity, R.string.PrivacyURL)

        offline(activity)
        // Waits for a dialog newer than the first about box, whose neutral button must now be
        // GONE.
        val offlineAbout = open(activity, R.id.action_about)
        assertEquals(View.GONE, offlineAbout.getButton(BUTTON_NEUTRAL).visibility)
    }

    @Test
    fun rateOpensTheStoreOnlyOnline() {
        val app = freshApp()
        val activity = start()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The current network is kept so the test can go back online after the offline click.
        val network = cm.activeNetworkInfo
        offline(app)
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        // Offline, rate starts nothing and writes no isRated flag.
        assertNull(shadowOf(activity).nextStartedActivity)
        val rating = app.getSharedPreferences("rating", Context.MODE_PRIVATE)
        assertFalse(rating.contains("isRated"))

        shadowOf(cm).setActiveNetworkInfo(network)
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        assertOpened(activity, R.string.store_uri_g)
        assertTrue(rating.getBoolean("isRated", false))
    }

    @Test
    fun coffeeDonationOffersTheProductsAndStoresNothingUnpaid() {
        val app = freshApp()
        val activity = start()
        val manager = coffeeManager(activity)
        // The defaults passed, true and 0, differ from the expected values, so these prove
        // start-up wrote FreeAdPref false and CoffeePref -1.
        assertFalse(inapp(app).getBoolean("FreeAdPref", true))
        assertEquals(-1, inapp(app).getInt("CoffeePref", 0))
        assertTrue(coffeeItem(activity).isVisible)

        var dialog = open(activity, R.id.action_coffee)
        assertEquals("Buy me a coffee", dialog.text(androidx.appcompat.R.id.alertTitle))
        // Each product button shows its name and price on two lines.
        assertEquals("Cup of coffee\n€1.99", dialog.text(R.id.coffeeCup))
        assertEquals("Coffee with milk\n€3.99", dialog.text(R.id.coffeeMilk))
        assertEquals("Coffee and cookie\n€5.99", dialog.text(R.id.coffeeCookie))
        assertEquals("No thanks", dialog.text(R.id.noCoffee))
        // The coffee dialog's neutral button also opens the privacy URL.
        dialog.getButton(BUTTON_NEUTRAL).performClick()
        assertOpened(activity, R.string.PrivacyURL)

        dialog = open(activity, R.id.action_coffee)
        dialog.view<Button>(R.id.noCoffee).performClick()
        assertFalse(dialog.isShowing)

        dialog = open(activity, R.id.action_coffee)
        dialog.view<Button>(R.id.coffeeCup).performClick()
        assertFalse(dialog.isShowing)
        // Once purchasing ends with nothing bought, CoffeePref stays -1, no DatePref exists and no
        // other dialog has been shown.
        settle { !manager.purchasing }
        assertEquals(-1, inapp(app).getInt("CoffeePref", 0))
        assertFalse(inapp(app).contains("DatePref"))
        assertSame(dialog, latestDialog())
    }

    @Test
    fun ownedCupIsStoredWithItsDueDateAndHidesTheCoffeeItem() {
        val app = freshApp()
        val bought = System.currentTimeMillis()
        // Marked owned before start, so the manager's start-up finds it.
        BillingManager.getInstance(app).owned["coffee_cup"] = bought
        val activity = start()
        assertEquals(0, inapp(app).getInt("CoffeePref", -1))
        // An owned cup gives CoffeePref 0 and a due date 240 days after its purchase time; the
        // defaults -1 and 0 rule out values that were never written.
        assertEquals(bought + 240 * day, inapp(app).getLong("DatePref", 0))
        assertFalse(coffeeItem(activity).isVisible)
    }

    @Test
    fun backClearsTheSessionAndFinishes() {
        freshApp()
        val activity = start()
        // Back must clear Session.coffeeManager, so that a later coffeeManager() call sets the ids
        // and builds again, and must finish the activity.
        activity.onBackPressed()
        assertNull(Session.coffeeManager)
        assertTrue(activity.isFinishing)
    }

    /** Runs the loader from a fresh app whose stand-in owns the given products. */
    private fun load(vararg owned: Pair<String, Long>): CoffeeCupManager {
        val app = freshApp()
        // commit writes synchronously, so the loader starts from an empty inapp file.
        inapp(app).edit().clear().commit()
        BillingManager.getInstance(app).owned.putAll(owned)
        // runBlocking holds the test until waitForInit returns.
        return coffeeManager(app).also { runBlocking { it.waitForInit() } }
    }

    @Test
    fun loaderBranches() {
        val now = System.currentTimeMillis()
        val app = freshApp()
        // A purchase 300 days old exceeds the 240 days above, so the cup must leave owned and
        // CoffeePref must read -1.
        load("coffee_cup" to now - 300 * day)
        assertFalse("coffee_cup" in BillingManager.getInstance(app).owned)
        assertEquals(-1, inapp(app).getInt("CoffeePref", 0))

        val adFree = load("ad_free" to now)
        // Owning ad_free sets FreeAdPref and makes canGiveACoffeeCupU false.
        assertTrue(inapp(app).getBoolean("FreeAdPref", false))
        assertFalse(runBlocking { adFree.canGiveACoffeeCupU() })

        load("coffee_milk" to now, "coffee_cookie" to now)
        // Milk and cookie owned together give CoffeePref 1.
        assertEquals(1, inapp(app).getInt("CoffeePref", -1))
    }

    @Test
    fun keyPartsStillUndefinedThrow() {
        // Invoking a loader built from the app's resources must fail with
        // IllegalArgumentException, naming KCoffee in the message.
        val e = assertThrows(IllegalArgumentException::class.java) { CoffeeStringLoader(freshApp().resources)() }
        assertEquals("Missing KCoffee", e.message)
    }
}
