/*
 * When the dialog's extra button is used, opens the privacy URL string resource in the given
 * activity and returns true.
 */
package app.coffee

import alert.SmartAlertDialog
import com.valsara.paradox.R
import androidx.appcompat.app.AppCompatActivity
import helpers.openUrl

internal class PrivacyLinkHandler(private val activity: AppCompatActivity) : (SmartAlertDialog) -> Boolean {
    override operator fun invoke(dialog: SmartAlertDialog): Boolean {
        val link = activity.getString(R.string.PrivacyURL)
        openUrl(activity, link)
        return true
    }
}
