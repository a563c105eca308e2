/*
 * Hosts the main screen, whose toolbar menu offers coffee, rating and about actions. Coffee work
 * runs as coroutines on a MainScope owned by the activity and cancelled in onDestroy. onResume
 * invalidates the menu, so onPrepareOptionsMenu re-checks whether the coffee item should show each
 * time the screen returns.
 */
package com.valsara.paradox.activity

import alert.SmartAlertDialog
import app.coffee.PrivacyLinkHandler
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valsara.paradox.R
import com.panaustikx.smartalert.AlertType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Lives as long as the activity; every coroutine launched here stops when onDestroy cancels
     * it.
     */
    val scope: CoroutineScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The result is not used here.
        coffeeManager(this)
    }

    override fun onDestroy() {
        // Cancelled before super so pending menu updates or coffee work never touch a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back leaves the app instead of returning to an earlier screen: Session is cleared, then
        // finishAffinity closes this activity and those below it in the same task affinity.
        Session.clear()
        finishAffinity()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Without the coffee item there is nothing to prepare, so false is returned.
        val m = menu?.findItem(R.id.action_coffee) ?: return false
        // Main.immediate runs the check without a re-dispatch when already on the main thread; the
        // item's visibility changes only once the result arrives.
        scope.launch(Dispatchers.Main.immediate) {
            m.isVisible = coffeeManager(this@MainActivity)
                .canGiveACoffeeCupU()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_coffee -> scope.launch {
                coffeeManager(this@MainActivity).giveCoffeeU(this@MainActivity)
            }
            R.id.action_rate -> {
                // The store suffix is read from the version name; an unreadable version leaves no link
                val store = try {
                    val version = packageManager.getPackageInfo(packageName, 0)
                        .versionName
                    // Keeps the last two characters, so a version name of "1.4gp" gives "gp"; a
                    // name shorter than two characters makes the index negative and the catch
                    // yields null.
                    version.substring(startIndex = version.length - 2)
                } catch (_: Exception) {
                    null
                }
                // The suffix only decides whether a link exists; the URI always comes from the
                // same string resource.
                val uri = if (store != null) Uri.parse(resources.getString(R.string.store_uri_g)) else null
                if ((uri != null) && isOnline(this)) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        val prefs = getSharedPreferences("rating", Context.MODE_PRIVATE)
                        // The flag is written before the store opens, so it is set even if
                        // startActivity then fails silently.
                        prefs.edit().putBoolean("isRated", true).apply()
                        startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }
            R.id.action_about -> {
                val title = getString(R.string.app_version)
                val year = Calendar.getInstance().get(Calendar.YEAR)
                val message = String.format(Locale.getDefault(),
                                            getString(R.string.Copyright),
                                            title,
                                            2020,
                                            year)
                val alertAbout =
                    SmartAlertDialog(this, AlertType.CustomImage,
                        true, true)
                alertAbout.icon = ContextCompat.getDrawable(alertAbout.context, R.drawable.about)
                alertAbout.title = R.string.AboutTitle
                alertAbout.setCloseButton(getString(R.string.Close), null)
                alertAbout.message = message
                alertAbout.detail = null
                alertAbout.build()
                // The privacy button is added only while online.
                if (isOnline(this)) {
                    val listener = PrivacyLinkHandler(this)
                    alertAbout.setExtraButton(
                        text = alertAbout.context.getString(R.string.Privacy), listener = listener
                    )
                }
                alertAbout.show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Triggers onPrepareOptionsMenu again, refreshing the coffee item after returning.
        invalidateOptionsMenu()
    }
}
