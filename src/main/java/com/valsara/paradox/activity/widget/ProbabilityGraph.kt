/*
 * An image view that draws a vertical bar for 0–100 % probability, with tick lines and labels
 * every 10 % on its right. When the capacity is valid, the left side shows the smallest value
 * count that reaches each of 10 % to 90 %, and a red line marks the probability for the current
 * count. The view shares the BirthdayParadoxViewModel of its activity. It rebuilds its table when
 * a valid capacity arrives and redraws on capacity, matchFound and addedValue events. The table
 * comes from a ProbabilitySimulation stepped once per entry and is read as percentages.
 */
package com.valsara.paradox.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.birthday.BirthdayParadoxViewModel
import com.valsara.paradox.R
import java.util.Locale
import kotlinx.coroutines.Job
import simulation.ProbabilitySimulation

class ProbabilityGraph(context: Context, attrs: AttributeSet?) : AppCompatImageView(
    context, attrs
) {
    private var viewModel: BirthdayParadoxViewModel
    private var paint: Paint
    private var strokePaint: Paint
    private var textPaint: Paint
    private var selectedPaint: Paint
    private var bounds: Rect
    /**
     * Entry k holds probability() after k + 1 calls to step().
     */
    private var probabilities: DoubleArray
    private var simulationJob: Job? = null

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        var left = paddingLeft.toFloat()
        var right = width - paddingRight.toFloat()
        var top = paddingTop.toFloat()
        var bottom = height - paddingBottom.toFloat()
        val middle = (left + right) / 2
        // Trims a third of the width from each side, so the bar fills the middle third.
        val margin = (right - left) / 3
        left += margin
        right -= margin
        val fontMetrics = textPaint.fontMetrics
        // Ascent is negative, so it is negated; a third of the text height serves as the gap for
        // ticks and labels.
        val margin2 = -fontMetrics.ascent / 3
        top += 2 * margin2
        bottom -= 2 * margin2
        val distance = bottom - top
        // The gradient runs from y = 0 over the bar's height in canvas coordinates and mirrors
        // beyond that.
        paint.shader = LinearGradient(
            0f, 0f, 0f, bottom - top, intArrayOf(
                Color.GREEN, Color.BLUE, Color.RED
            ), null, Shader.TileMode.MIRROR
        )
        canvas.drawRect(left, top, right, bottom, paint)
        canvas.drawRect(left, top, right, bottom, strokePaint)
        for (percentage in 0..100 step 10) {
            // Maps percent to height, for example 30 % gives top + 0.7 × distance.
            val y = top + distance * (1 - percentage / 100f)
            canvas.drawLine(middle, y, right + margin2, y, strokePaint)
            canvas.drawText(
                String.format(Locale.getDefault(), "%1$.0f%%", percentage.toFloat()), right + 2 * margin2, y + margin2, textPaint
            )
        }

        if (simulationJob == null && viewModel.isCapacityValid()) {
            // mark the first count of values that reaches each probability
            for (probability in 10..90 step 10) {
                val value = probability.toDouble()
                var count = 0
                var index = -1
                // count is the 1-based position, so index is the first entry at or above value;
                // with entries 5, 12, 30, value 10 gives index 1.
                for (percentage in probabilities) {
                    count++
                    if (percentage >= value) {
                        index = count - 1
                        break
                    }
                }
                // Throws IllegalArgumentException if no entry reaches the probability.
                require(index >= 0) { "Probability not found: $value" }
                val percentage = probabilities[index].toFloat()
                val y = top + distance * (1 - percentage / 100f)
                val text = "" + index
                textPaint.getTextBounds(text, 0, text.length, bounds)
                val w = bounds.width()
                canvas.drawLine(left - margin2, y, middle, y, strokePaint)
                // The measured width places the count label so it ends just left of the tick.
                canvas.drawText(text, left - w - 2 * margin2, y + margin2, textPaint)
            }

            val selectedIndex = viewModel.getCount()
            // The current value count is used directly as the table index.
            val percentage = probabilities[selectedIndex].toFloat()
            val y = top + distance * (1 - percentage / 100f)
            canvas.drawLine(left - margin2, y, right + margin2, y, selectedPaint)
        }
    }

    companion object {
        const val START_INDEX: Int = 0
    }

    init {
        // The context must be an AppCompatActivity, or this cast throws.
        this.viewModel = ViewModelProvider(context as AppCompatActivity).get(
            BirthdayParadoxViewModel::class.java
        )
        // These observers redraw; a new valid capacity also rebuilds the table below.
        this.viewModel.capacity.observe(
            context, Observer {
                if (viewModel.isCapacityValid()) {
                    // An invalid capacity keeps the previous table but still redraws.
                    probabilities = probabilityTable()
                }
                invalidate()
            })
        this.viewModel.matchFound.observe(
            context,
            Observer { invalidate() }
        )
        this.viewModel.addedValue.observe(
            context,
            Observer { invalidate() }
        )
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style =
            Paint.Style.FILL
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.style =
            Paint.Style.STROKE
        strokePaint.color = Color.BLACK
        strokePaint.strokeWidth = 3f
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.BLACK
        textPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.textSize).toFloat()
        selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selectedPaint.style = Paint.Style.STROKE
        selectedPaint.color =
            Color.RED
        selectedPaint.strokeWidth = 6f
        bounds = Rect()
        // Built at construction, which needs the view model's capacity to hold a value.
        probabilities = probabilityTable()
    }

    private fun probabilityTable(): DoubleArray {
        val simulation = ProbabilitySimulation(viewModel.getCapacity())
        // capacity + 1 entries cover value counts 0 to capacity.
        val table = DoubleArray(viewModel.getCapacity() + 1)
        for (i in table.indices) {
            simulation.step()
            table[i] = simulation.probability()
        }
        return table
    }
}
