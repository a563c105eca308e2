/*
 * Builds a string from four resource parts by passing them to KeyDecoder. A part still set to the
 * placeholder "ToBeDefine" throws IllegalArgumentException, while any exception from decoding
 * yields an empty string.
 */
package app.coffee

import android.content.res.Resources
import com.valsara.paradox.R
import keys.KeyDecoder

class CoffeeStringLoader(private val resources: Resources) {
    operator fun invoke(): String {
        val kCoffee = resources.run {
            getString(R.string.KCoffee).takeIf { it != "ToBeDefine" } ?: throw IllegalArgumentException("Missing KCoffee")
        }
        val rCoffee = resources.run {
            getString(R.string.RCoffee).takeIf { it != "ToBeDefine" } ?: throw IllegalArgumentException("Missing RCoffee")
        }
        val sCoffee = resources.run {
            getString(R.string.SCoffee).takeIf { it != "ToBeDefine" } ?: throw IllegalArgumentException("Missing SCoffee")
        }
        val mCoffee = resources.run {
            getString(R.string.MCoffee).takeIf { it != "ToBeDefine" } ?: throw IllegalArgumentException("Missing MCoffee")
        }

        // Only decoding errors are caught here, so a missing-part exception goes on to the caller,
        // including CoffeeCupStateLoader's withContext block.
        return try {
            KeyDecoder.decode(kCoffee, rCoffee, sCoffee, mCoffee)
        } catch (e: Exception) {
            ""
        }
    }
}
