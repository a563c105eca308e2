/*
 * openUrl fires an ACTION_VIEW intent for the parsed URL, which throws ActivityNotFoundException
 * when nothing handles it.
 */
package helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valsara.paradox.activity.isOnline

fun openUrl(activity: Activity, url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** The privacy link is offered only when a connection is available. */
fun shouldShowPrivacyLink(activity: Activity): Boolean = isOnline(activity)
