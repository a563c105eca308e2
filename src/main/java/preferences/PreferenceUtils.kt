/*
 * Gives one entry point to the app's default SharedPreferences file, the same file whichever
 * context of the app is passed.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object PreferenceUtils {
    /** The default shared preferences, where the view model keeps the capacity and the values. */
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
}
