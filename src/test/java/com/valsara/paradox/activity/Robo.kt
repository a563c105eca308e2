/*
 * Robolectric test helpers: freshApp clears Session, the singletons and the cached view-model
 * factory that an earlier test left, then returns the Application; settle runs the main looper
 * until background work is done; latestDialog and view read the dialog last shown.
 */
package com.valsara.paradox.activity

import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.coffee.CoffeeCupManager
import billing.BillingManager
import common.SingletonHolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each test has its own Application: forget the singletons that an earlier test's made. */
fun freshApp(): Application {
    Session.clear()
    // The field is declared on SingletonHolder, which both companions extend, so one reflected
    // Field clears the instance each of them keeps.
    val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
    instance.set(CoffeeCupManager.Companion, null)
    instance.set(BillingManager.Companion, null)
    // lifecycle keeps its first AndroidViewModelFactory, with the first test's Application
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    return RuntimeEnvironment.getApplication()
}

/** Runs the main looper, while background coroutines work, until done() holds. */
fun settle(done: () -> Boolean = { true }) {
    // After a minute the loop stops even if done() never held, and the test goes on to its
    // assertions.
    val end = System.currentTimeMillis() + 60_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) break
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idle()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun <T : View> Dialog.view(id: Int): T = findViewById(id)
