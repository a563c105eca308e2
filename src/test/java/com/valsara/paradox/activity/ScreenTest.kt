/*
 * Checks MainActivity's screen under Robolectric: the capacity field and its stored preference,
 * adding values by hand and by simulation, reset, restoring after recreation or relaunch, the
 * probability math and the graph's drawing. Each test starts from freshApp and a fully set-up
 * activity, and waits for background work with settle. The getters look their view, model or
 * preferences up again on every access, so they follow the current activity after recreate or a
 * second launch. Rows are checked both as adapter items and as bound views, where the highlighting
 * shows.
 */
package com.valsara.paradox.activity

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.birthday.BirthdayParadoxViewModel
import birthday.ValueAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valsara.paradox.R
import com.valsara.paradox.activity.widget.ProbabilityGraph
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import simulation.ProbabilitySimulation

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private lateinit var app: Application
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The activity-scoped model survives controller.recreate, while BirthdayParadoxViewModel(app)
     * built directly is a separate instance that the tests expect to read what the preferences
     * hold.
     */
    private val viewModel get() = ViewModelProvider(activity)[BirthdayParadoxViewModel::class.java]
    private val field get() = activity.findViewById<TextInputEditText>(R.id.capacity_value)
    private val add get() = activity.findViewById<FloatingActionButton>(R.id.fab_add)
    private val simulate get() = activity.findViewById<Button>(R.id.button_simul)
    private val list get() = activity.findViewById<RecyclerView>(R.id.value_list)

    @Before
    fun start() {
        app = freshApp()
        launch()
    }

    private fun launch() {
        // setup() takes the activity through create, start and resume; launch is also called
        // mid-test to start a second activity over the same Application and preferences.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    private val adapter get() = list.adapter as ValueAdapter

    private fun rows() = adapter.items.toList()

    /** Binds every row, as the list does when it shows it, and keeps the highlighted ones. */
    private fun highlighted() = adapter.items.indices.map { position ->
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.text
    }.filter {
        (it.background as? ColorDrawable)?.color == ContextCompat.getColor(app, R.color.highlight)
    }.map { it.text.toString() }

    @Test
    fun capacityIsStoredOnlyWhenValid() {
        val layout = activity.findViewById<TextInputLayout>(R.id.capacity_layout)
        field.setText("100")
        assertNull(layout.error)
        assertTrue(add.isEnabled && simulate.isEnabled)
        assertEquals(100, prefs.getInt("capacity", 0))
        // 5 is below 20 and empty text is no number: each shows the error and disables both
        // buttons, and the stored 100 stays, as a fresh model confirms below.
        for (text in listOf("5", "")) {
            field.setText(text)
            assertEquals("Enter a number from 20 to 9999", layout.error)
            assertFalse(add.isEnabled || simulate.isEnabled)
        }
        assertEquals(100, prefs.getInt("capacity", 0))
        assertEquals(100, BirthdayParadoxViewModel(app).getCapacity())
    }

    @Test
    fun capacityBounds() {
        val model = viewModel
        // Each end of 20..9999 passes and one step past it fails; the capacity is the failure
        // message.
        for ((capacity, valid) in listOf(19 to false, 20 to true, 9999 to true, 10000 to false)) {
            model.capacity.value = capacity
            assertEquals("$capacity", valid, model.isCapacityValid())
        }
    }

    @Test
    fun addPutsOneRandomValueInTheListAndStorage() {
        add.performClick()
        settle()
        val value = viewModel.values.single()
        // One or two digits, a slash, then one or two digits, as in 3/14; the value itself is the
        // failure message.
        assertTrue(value, Regex("""\d{1,2}/\d{1,2}""").matches(value))
        assertEquals(listOf(value), rows())
        assertEquals(value, prefs.getString("value1", null))
        assertEquals(1, prefs.getInt("count", 0))
        assertFalse(field.isEnabled)
    }

    @Test
    fun addFindsTheMatchAndStopsAdding() {
        with(viewModel) {
            addValue("3")
            addValue("5")
            assertNull(matchedValue)
            assertFalse(matchAlert.isSet())
            // The second 3 repeats an earlier value, so it becomes matchedValue and sets
            // matchAlert; after that, adding throws.
            addValue("3")
            assertEquals("3", matchedValue)
            assertTrue(matchAlert.isSet())
            assertThrows(IllegalStateException::class.java) { addValue("7") }
        }
    }

    @Test
    fun simulationRunsUntilAValueRepeats() {
        field.setText("20")
        simulate.performClick()
        assertFalse(add.isEnabled || simulate.isEnabled)
        // Waits until the simulation stops by itself, which the next assertion shows is at the
        // first repeat.
        settle { !viewModel.isSimulationRunning() }
        val count = viewModel.values.size
        val matched = viewModel.matchedValue!!
        // Exactly one value is a duplicate: n values hold n - 1 distinct ones.
        assertEquals(count - 1, viewModel.values.toSet().size)
        var distinct = 1.0
        // distinct is the chance that count draws from 20 all differ; for count 3 it is 19/20 *
        // 18/20 = 0.855, so toInt turns 14.5 into 14.
        for (i in 0 until count) distinct *= (20.0 - i) / 20
        val message = latestDialog()!!.view<TextView>(android.R.id.message).text
        assertEquals(app.getString(R.string.success_msg).format(count, count * 5, ((1 - distinct) * 100).toInt()), message)
        assertEquals(listOf(matched, matched), highlighted())
        assertFalse(add.isEnabled || simulate.isEnabled)
    }

    @Test
    fun resetStopsAndForgetsEverything() {
        add.performClick()
        simulate.performClick()
        // Two values mean the simulation has begun, so reset may land while it still runs and must
        // stop it.
        settle { viewModel.values.size == 2 }
        activity.findViewById<Button>(R.id.button_reset).performClick()
        settle()
        assertFalse(viewModel.isSimulationRunning())
        assertEquals(0, adapter.itemCount)
        assertFalse(prefs.contains("count") || prefs.contains("value1"))
        assertTrue(add.isEnabled && simulate.isEnabled && field.isEnabled)

        viewModel.addValue("1/1")
        viewModel.addValue("1/1")
        activity.findViewById<Button>(R.id.button_reset).performClick()
        settle()
        assertNull(viewModel.matchedValue)
        assertFalse(viewModel.matchAlert.isSet())
        assertTrue(add.isEnabled && simulate.isEnabled)
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun recreatedOrRestartedScreenRestoresTheValuesAndTheMatch() {
        field.setText("50")
        listOf("3", "5", "3").forEach(viewModel::addValue)
        settle()
        // Dialogs shown so far, so a restore can be checked not to show the match dialog again.
        val dialogs = ShadowDialog.getShownDialogs().size
        controller.recreate()
        settle()
        assertEquals(listOf("3", "5", "3"), rows())
        assertEquals(listOf("3", "3"), highlighted())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // a new view for the same fragment, as on a return from the back stack
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment)!!
        // detach drops the fragment's view and attach builds a new one, both at once through
        // commitNow; all rows must still show.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(listOf("3", "5", "3"), rows())

        // A second activity on the same Application can restore only from the preferences:
        // capacity, values, match and locked buttons.
        launch()
        assertEquals("50", field.text.toString())
        assertEquals(listOf("3", "5", "3"), rows())
        assertEquals(listOf("3", "3"), highlighted())
        assertFalse(add.isEnabled || simulate.isEnabled)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun restoreChecksOnlyTheLastValueForAMatch() {
        listOf("3", "5").forEach(viewModel::addValue)
        assertNull(BirthdayParadoxViewModel(app).matchedValue)
        viewModel.addValue("5")
        with(BirthdayParadoxViewModel(app)) {
            assertEquals(listOf("3", "5", "5"), values)
            // After a second 5, a model restored from the stored values finds the match 5.
            assertEquals("5", matchedValue)
        }
    }

    @Test
    fun probabilityOfASharedValue() {
        val simulation = ProbabilitySimulation(365)
        val chances = (0..23).map { simulation.step(); simulation.probability() }
        // After n steps the expected percentage is that of n - 1 values sharing one: 0 for none or
        // one, 100/365 for two, 47.57 for 22, 50.73 for 23.
        assertEquals(0.0, chances[0], 0.0)
        assertEquals(0.0, chances[1], 0.0)
        assertEquals(100.0 / 365, chances[2], 1e-9)
        assertEquals(47.57, chances[22], 0.01)
        assertEquals(50.73, chances[23], 0.01)
    }

    @Test
    fun graphDrawsTheScaleTheThresholdsAndTheCurrentCount() {
        val graph = activity.findViewById<ProbabilityGraph>(R.id.graph)
        val texts = ArrayList<String>()
        val lines = ArrayList<Pair<Float, Int>>()
        // Records each text and each line's start y and color; the overrides skip the real
        // drawing.
        val canvas = object : Canvas(Bitmap.createBitmap(graph.width, graph.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text
            }

            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                lines += startY to paint.color
            }
        }
        graph.draw(canvas)
        // First the eleven scale labels, 0% to 100% in steps of 10, then nine counts that depend
        // on the capacity.
        assertEquals((0..100 step 10).map { "$it%" } + listOf("10", "14", "17", "20", "23", "27", "30", "35", "41"), texts)
        val red = lines.single { it.second == Color.RED }
        // Exactly one red line, starting at the same height as the first line drawn.
        assertEquals(lines.first().first, red.first)

        field.setText("20")
        texts.clear()
        graph.draw(canvas)
        assertEquals((0..100 step 10).map { "$it%" } + listOf("3", "4", "5", "5", "6", "7", "8", "8", "10"), texts)
    }
}
