/*
 * Runs the birthday-paradox screen. It loads the view model's values into a list adapter, lets the
 * user edit a capacity, and attaches one shared click listener type to three buttons. The view
 * model sends events to three observers: a true matchFound event empties the list, each added
 * value is appended, and a match alert shows a success dialog and highlights the matched value.
 * Capacity edits pass through a text watcher that updates the view model and saves valid values.
 * Enabled states are recomputed only in updateControls, so each state change must end with a call
 * to it.
 */
package com.valsara.paradox.activity.fragments

import alert.SmartAlertDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.birthday.BirthdayParadoxViewModel
import birthday.ClickListener
import birthday.ValueAdapter
import com.google.android.material.textfield.TextInputEditText
import com.valsara.paradox.R
import com.panaustikx.smartalert.AlertType
import databinding.BirthdayParadoxBinding
import event.EventObserver
import preferences.PreferenceUtils
import simulation.ProbabilitySimulation

class BirthdayParadoxFragment : Fragment() {

    lateinit var viewModel: BirthdayParadoxViewModel

    /**
     * The adapter lives as long as the fragment, not its view, so onViewCreated clears it and
     * refills it from the view model to avoid duplicate rows after the view is recreated.
     */
    private val adapter = ValueAdapter()

    private lateinit var binding: BirthdayParadoxBinding

    /**
     * Holds the fragment so it can reach viewModel, binding and updateControls after each edit.
     */
    private class CapacityWatcher(
        val text: TextInputEditText,
        val fragment: BirthdayParadoxFragment
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            with(fragment) {
                val candidate = try {
                    // Empty or non-numeric text makes toInt throw, so "" or "12a" both become 0.
                    text.text.toString().toInt()
                } catch (e: Exception) {
                    0
                }
                // Acts only when the parsed value differs from getCapacity, so setting the same
                // text again neither checks nor saves anything.
                if (candidate != viewModel.getCapacity()) {
                    // capacity may only change while idle with no values; valid capacities are persisted
                    if (viewModel.capacity.value != candidate) {
                        // A failing check throws IllegalStateException. updateControls disables
                        // the field while a simulation runs or values exist, which keeps edits
                        // from reaching these checks.
                        check(!viewModel.isSimulationRunning()) {
                            "Capacity MUST not be change while a simulation is running"
                        }
                        check(viewModel.getCount() == 0) {
                            "Capacity MUST not be change while some values exists"
                        }
                        if (viewModel.capacity.value != candidate) {
                            viewModel.capacity.value = candidate
                        }
                        if (viewModel.isCapacityValid()) {
                            // Saved under the key "capacity" only when the view model reports it
                            // valid. apply writes in the background.
                            PreferenceUtils.getPreferences(viewModel.getApplication()).edit().putInt("capacity", candidate).apply()
                        }
                    } else {
                        viewModel.isCapacityValid()
                    }
                }
                // On every edit the error is either cleared or set to the message formatted with
                // 20 and 9999.
                binding.capacityLayout.error = if (viewModel.isCapacityValid()) null
                else getString(R.string.not_number_format).format(20, 9999)
                // Capacity validity gates the simulate and add buttons, so they are re-evaluated
                // here.
                updateControls()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    //region Observers
    private val matchObserver = EventObserver({ matchFound: Boolean ->
        if (matchFound) {
            // items is changed directly, so notifyDataSetChanged is needed to redraw the list.
            adapter.setHighlight(null)
            adapter.items.clear()
            adapter.notifyDataSetChanged()
        }
    }, 0)

    private val addedObserver = EventObserver({ lastAdded: String ->
        adapter.add(lastAdded)
    }, 0)

    private val trackerObserver = EventObserver({ matchFound: Boolean ->
        with(this@BirthdayParadoxFragment) {
            // The dialog needs a context and is skipped when the fragment is detached. The
            // highlight is still applied.
            if (matchFound) {
                context?.let {
                    val alertBuilder = SmartAlertDialog(
                        it,
                        AlertType.Success,
                        true,
                        true,
                        true
                    )
                    with(alertBuilder) {
                        title = R.string.success_title
                        // Example: count 23 and capacity 365 give 2300 / 365 = 6 percent by
                        // integer division. The third argument steps a new ProbabilitySimulation
                        // count + 1 times and truncates its probability to Int.
                        message = String.format(
                            resources.getString(R.string.success_msg),
                            viewModel.getCount(),
                            (viewModel.getCount() * 100) / viewModel.getCapacity(),
                            ProbabilitySimulation(viewModel.getCapacity()).apply {
                                repeat(viewModel.getCount() + 1) { step() }
                            }.probability().toInt()
                        )
                        detail = null
                        build()
                        show()
                    }
                }
                adapter.setHighlight(viewModel.matchedValue)
            }
        }
    }, 2)
    //endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BirthdayParadoxBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (context as AppCompatActivity).run {
            // Scoping the view model to the host activity keeps its values when the fragment view
            // is recreated. The cast throws if the host is not an AppCompatActivity.
            viewModel = ViewModelProvider(this)[BirthdayParadoxViewModel::class.java]
        }

        with(viewLifecycleOwner) {
            // Observers are bound to viewLifecycleOwner, so they detach when the view is
            // destroyed.
            viewModel.matchFound.observe(this, matchObserver)
            viewModel.addedValue.observe(this, addedObserver)
            viewModel.matchAlert.observe(this, trackerObserver)
        }

        with(PreferenceManager.getDefaultSharedPreferences(requireContext())) {

            binding.capacityValue.run {
                // The text is set before the watcher is added, so filling the field at start does
                // not trigger a capacity change.
                setText(viewModel.getCapacity().toString())
                addTextChangedListener(CapacityWatcher(this, this@BirthdayParadoxFragment))
            }
        }

        with(view.findViewById<RecyclerView>(R.id.value_list)) {
            setHasFixedSize(true)

            adapter = this@BirthdayParadoxFragment.adapter

            this@BirthdayParadoxFragment.adapter.items.clear()
            // Rebuilds the rows from viewModel.values for indices 0 until getCount.
            for (index in 0 until viewModel.getCount()) {
                with(viewModel.values) {
                    this@BirthdayParadoxFragment.adapter.add(get(index))
                }
            }

            // Restores any earlier match highlight after the rows are rebuilt.
            this@BirthdayParadoxFragment.adapter.setHighlight(viewModel.matchedValue)
        }

        with(view) {
            // Each button gets a ClickListener holding the fragment and its own index: 0, 1 or 2.
            findViewById<Button>(R.id.button_reset).setOnClickListener(
                ClickListener(
                    this@BirthdayParadoxFragment,
                    0
                )
            )

            binding.fabAdd.setOnClickListener(ClickListener(this@BirthdayParadoxFragment, 1))

            binding.buttonSimul.setOnClickListener(ClickListener(this@BirthdayParadoxFragment, 2))
        }

        updateControls()
    }

    /**
     * Update all controls enabled state
     * according to the model state
     */
    fun updateControls() {
        context?.let {
            with(binding) {
                // These are the same conditions CapacityWatcher enforces with check: no running
                // simulation and no values.
                capacityValue.isEnabled = !viewModel.isSimulationRunning() && viewModel.getCount() == 0
                capacityLayout.isEndIconVisible = capacityValue.isEnabled

                with(viewModel) {
                    // Simulate and add share one rule: no running simulation, a valid capacity and
                    // no match yet.
                    buttonSimul.isEnabled = !isSimulationRunning() && isCapacityValid() && matchedValue == null

                    fabAdd.isEnabled = !isSimulationRunning() && isCapacityValid() && matchedValue == null
                }
                // The FAB tint is set by hand so a disabled button shows the disabled colour.
                fabAdd.backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,
                            if (fabAdd.isEnabled) R.color.colorAccent
                            else R.color.disabled
                        )
                    )
            }
        }
    }
}
