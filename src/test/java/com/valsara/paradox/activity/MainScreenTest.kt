/*
 * Runs the real MainActivity under Robolectric with native graphics on a fixed 400 by 720 dp
 * screen, so layout and drawing really happen. After freshApp, setup() drives the activity to
 * resumed, and settle gets the coffee manager's initialized flag as its condition. The test then
 * collects the visible texts, the visible menu titles, the value list size and the graph size. It
 * prints them and renders the decor view to a PNG before asserting.
 */
package com.valsara.paradox.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valsara.paradox.R
import com.valsara.paradox.activity.widget.ProbabilityGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the real MainActivity as Android runs it; prints the screen's texts and writes a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class MainScreenTest {
    @Test
    fun showsTheMainScreen() {
        freshApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { coffeeManager(activity).initialized }
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        // Walks depth first in child order, and a view that is not VISIBLE hides its whole
        // subtree; Buttons are TextViews, so their labels count too.
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Hidden items drop out, such as the coffee item when a cup is owned, as in MenuTest.
        val items = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        val graph = activity.findViewById<ProbabilityGraph>(R.id.graph)
        println("Screen texts: $texts")
        println("Menu: $items")
        println("Value list rows: ${activity.findViewById<RecyclerView>(R.id.value_list).adapter!!.itemCount}")
        println("Probability graph: ${graph.width}x${graph.height}")

        // Uses the decor view's laid-out size; createBitmap throws if either dimension is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or outputStream throws.
        val png = File("target/main-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")

        assertTrue(texts.containsAll(listOf("Paradox", "365", "Reset", "Simulate")))
        assertEquals(listOf("Coffee", "Rate", "About"), items)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.value_list).adapter!!.itemCount)
        assertTrue(graph.width > 0 && graph.height > 0)
    }
}
