/*
 * One instance serves one button, picked by the index fixed at construction; it calls the
 * fragment's view model, then always refreshes the fragment's controls, even for an index outside
 * 0 to 2.
 */
package birthday

import android.view.View
import com.valsara.paradox.activity.fragments.BirthdayParadoxFragment

/** The screen's buttons: 0 resets, 1 adds one random value, 2 starts the simulation. */
class ClickListener(private val fragment: BirthdayParadoxFragment, private val button: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        with(fragment.viewModel) {
            when (button) {
                0 -> reset()
                1 -> addValue(randomValue())
                2 -> setSimulating(true)
            }
        }
        fragment.updateControls()
    }
}
