/*
 * Inflates the birthday_paradox layout and finds four views once, at construction; a missing id or
 * a view of another type makes construction throw.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valsara.paradox.R

/** View binding for layout/birthday_paradox.xml. */
class BirthdayParadoxBinding private constructor(val root: View) {
    val capacityLayout: TextInputLayout = root.findViewById(R.id.capacity_layout)
    val capacityValue: TextInputEditText = root.findViewById(R.id.capacity_value)
    val fabAdd: FloatingActionButton = root.findViewById(R.id.fab_add)
    val buttonSimul: Button = root.findViewById(R.id.button_simul)

    companion object {
        // With a null parent, the root's own layout_ attributes from the XML are not applied.
        fun inflate(inflater: LayoutInflater) =
            BirthdayParadoxBinding(inflater.inflate(R.layout.birthday_paradox, null, false))
    }
}
