/*
 * Shows a growing list of strings, one TextView row each; add appends and announces one inserted
 * row, while setHighlight rebinds every row because any of them may start or stop matching.
 */
package birthday

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valsara.paradox.R

/** The list of values; the rows equal to the matched value are highlighted. */
class ValueAdapter : RecyclerView.Adapter<ValueAdapter.Holder>() {
    val items: MutableList<String> = ArrayList()
    private var highlight: String? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun add(value: String) {
        items.add(value)
        notifyItemInserted(items.size - 1)
    }

    fun setHighlight(value: String?) {
        highlight = value
        notifyDataSetChanged()
    }

    /**
     * The value_item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.value_item, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val value = items[position]
        holder.text.text = value
        // Color 0 is transparent, clearing a highlight left on a recycled row; every duplicate of
        // the highlighted value is colored.
        holder.text.setBackgroundColor(
            if (value == highlight) ContextCompat.getColor(holder.text.context, R.color.highlight) else 0
        )
    }

    override fun getItemCount() = items.size
}
