/*
 * Keeps the values of a birthday-paradox run and stores them in the default shared preferences,
 * under the keys "value1" to "valueN" with their number under "count". The starting capacity is
 * read from the "capacity" key. addValue appends one value and saves it. It raises addedValue, and
 * when the value repeats an earlier one it records matchedValue and sets matchAlert.
 * setSimulating(true) starts a coroutine that adds a random value about once a second until
 * matchAlert is set. reset stops that loop and clears the list, the stored keys and the match. The
 * init block rebuilds the list from storage.
 */
package app.birthday

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.Flag
import livedata.LiveEvent
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

class BirthdayParadoxViewModel(appContext: Application) : AndroidViewModel(appContext) {

    /**
     * Values in the order they were added; the value at list position i-1 is stored under
     * "value$i".
     */
    val values: ArrayList<String>

    @JvmField
    val capacity: MutableLiveData<Int> = MutableLiveData()

    private val application = appContext
    /**
     * Kept apart from simulationJob; setSimulating compares against this flag to ignore a repeated
     * request.
     */
    private var simulating = false
    var matchedValue: String? = null
        private set
    var simulationJob: Job? = null
    private val scope = viewModelScope

    val matchFound: LiveEvent<Boolean> = LiveEvent()
    val addedValue: LiveEvent<String> = LiveEvent()
    val matchAlert: Flag = Flag()

    /**
     * Throws NullPointerException if capacity holds no value; init always sets one.
     */
    fun getCapacity(): Int {
        return capacity.value!!
    }
    fun isCapacityValid(): Boolean {
        // Both bounds are inclusive.
        val range = 20..9999
        val value = capacity.value
        return value != null && value in range
    }

    fun isSimulationRunning(): Boolean = simulationJob != null

    fun getCount(): Int {
        return values.size
    }

    /**
     * Index is 1-based to match the keys written by addValue; a missing key throws
     * IllegalArgumentException.
     */
    fun loadValue(index: Int): String {
        return PreferenceManager.getDefaultSharedPreferences(application)
            .getString("value$index", null)?: throw IllegalArgumentException("No value for index $index")
    }

    fun addValue(value: String) {
        // Both checks throw IllegalStateException, so nothing can be added after a match until
        // reset clears matchAlert.
        check(isCapacityValid()) { "Capacity is not valid" }
        check(!matchAlert.isSet()) { "A match is found" }

        // Checked before the add, so the new value is compared only with earlier values and never
        // with itself.
        val matchFound = values.contains(value)
        if (matchFound) {
            this.matchedValue = value
        }

        values.add(value)

        // save the new value
        val count = values.size
        // Uses the size after the add, so the first value is stored as "value1".
        val countKey = "value$count"
        require(count > 0) { "Illegal index: $count" }

        PreferenceManager.getDefaultSharedPreferences(application)
            .edit().putString(countKey, value).apply()

        // save the count of values
        PreferenceManager.getDefaultSharedPreferences(application).edit().putInt("count", values.size).apply()

        // The value event is raised before matchAlert is set, so observers see the matching value
        // first.
        addedValue.value = value
        if (matchFound) {
            matchAlert.set(true)
        }
    }

    /** One random value: a day/month when the capacity is 365, else a number in 1..capacity. */
    fun randomValue(): String {
        // nextInt(capacity) gives 0..capacity-1, and the +1 shifts this to 1..capacity.
        val i = Random.nextInt(getCapacity()) + 1
        val add: String
        if (getCapacity() == 365) {
            val cal = Calendar.getInstance()
            // Treats i as a count of whole days after the epoch; in a UTC time zone, i = 1 is
            // 86,400,000 ms, which is 2 January, so the result is "2/1".
            cal.time = Date(i * (24 * 60 * 60 * 1000).toLong())
            val day = cal[Calendar.DAY_OF_MONTH]
            // Calendar months start at 0, so one is added.
            val month = cal[Calendar.MONTH] + 1
            add = "$day/$month"
        } else {
            add = "" + i
        }
        return add
    }

    /** Stops the simulation and forgets the values, the stored ones and the match. */
    fun reset() {
        setSimulating(false)
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        // With an empty list the range 1..0 is empty and only "count" is removed.
        for (i in 1..values.size) {
            editor.remove("value$i")
        }
        editor.remove("count").apply()
        values.clear()
        matchedValue = null
        matchAlert.set(false)
        // matchFound true tells the fragment to empty its list.
        matchFound.value = true
    }

    fun setSimulating(value: Boolean) {
        if (simulating == value) {
            return
        }
        // A repeated request returns before this check; switching the state either way needs a
        // valid capacity.
        check(isCapacityValid()) { "Cannot update simulation as capacity is invalid" }

        simulating = value
        if (value) {
            simulationJob = scope.launch(Dispatchers.Default) {
                while (true) {
                    // The loop runs on the default dispatcher, but addValue updates observable
                    // values and preferences, so it is switched to the main thread.
                    withContext(Dispatchers.Main) {
                        addValue(randomValue())
                    }

                    // throttle update to 1 second
                    delay(1000)

                    // match found, exit
                    if (matchAlert.isSet()) {
                        break
                    }
                }

                // reset
                withContext(Dispatchers.Main) {
                    // Cleared on the main thread, where setSimulating and isSimulationRunning read
                    // these fields.
                    simulationJob = null
                    simulating = false
                }
            }
        } else {
            // A cancelled job stops at its cancellable delay or context switch and never reaches
            // its closing block, so the fields are cleared here instead.
            simulationJob?.cancel(null)
            simulationJob = null
        }
    }

    init {
        // Defaults to 365 when no capacity is stored.
        capacity.value = PreferenceManager.getDefaultSharedPreferences(application)
            .getInt("capacity", 365)

        val count = PreferenceManager.getDefaultSharedPreferences(application).getInt("count", 0)
        values = ArrayList()
        for (i in 1..count) {
            // Only the last stored value is checked against the earlier ones, as addValue does.
            // For example, stored "3", "7", "3" gives matchedValue "3".
            if (i == count) {
                // determine if is a match
                val value = loadValue(i)
                if (values.contains(value)) {
                    matchedValue = value
                }
            }
            values.add(loadValue(i))
        }
    }
}
