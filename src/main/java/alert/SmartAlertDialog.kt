/*
 * Collects the parts of an alert and turns them into one AppCompat AlertDialog. Title, message,
 * detail and icon wait in properties, while the custom view and close button go straight to the
 * builder. build() creates the dialog once and caches it, so later build() and show() calls return
 * that same dialog. Every later setter is ignored except setExtraButton, and dismiss() does
 * nothing before the first build.
 */
package alert

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.panaustikx.smartalert.AlertType

/**
 * An AppCompat AlertDialog built from a title, a message with an optional detail, an icon, a
 * custom view, a close button and an extra button; buttons may still be added after build().
 */
class SmartAlertDialog(
    val context: Context,
    private val type: AlertType,
    private val cancelable: Boolean,
    private val cancelOnTouchOutside: Boolean,
    private val showIcon: Boolean = true
) {
    @StringRes
    var title: Int = 0
    var message: String? = null
    var detail: String? = null
    var icon: Drawable? = null

    private val builder = AlertDialog.Builder(context)
    private var dialog: AlertDialog? = null

    fun setTitleResource(@StringRes id: Int) {
        title = id
    }

    fun setMessageText(text: String) {
        message = text
    }

    fun setCustomView(view: LinearLayout) {
        builder.setView(view)
    }

    fun setCloseButton(text: String, listener: DialogInterface.OnClickListener?) {
        builder.setPositiveButton(text, listener)
    }

    fun setExtraButton(text: String, listener: (SmartAlertDialog) -> Boolean) {
        val onClick = DialogInterface.OnClickListener { _, _ -> listener(this) }
        // Before build() the button goes to the builder, afterwards onto the cached dialog; the
        // listener's Boolean result is discarded.
        dialog?.setButton(DialogInterface.BUTTON_NEUTRAL, text, onClick)
            ?: builder.setNeutralButton(text, onClick)
    }

    /**
     * E.g. message A with detail B gives A, a blank line, then B, while both null give no message.
     * The icon is none when showIcon is false, else icon, else the checkbox drawable for Success
     * only.
     */
    fun build(): AlertDialog = dialog ?: builder.setTitle(title)
        .setMessage(listOfNotNull(message, detail).joinToString("\n\n").ifEmpty { null })
        .setIcon(if (!showIcon) null else icon ?: successIcon())
        .setCancelable(cancelable)
        .create().also {
            it.setCanceledOnTouchOutside(cancelOnTouchOutside)
            dialog = it
        }

    private fun successIcon() = if (type == AlertType.Success)
        ContextCompat.getDrawable(context, android.R.drawable.checkbox_on_background) else null

    fun show() = build().show()

    fun dismiss() {
        dialog?.dismiss()
    }
}
