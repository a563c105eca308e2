/*
 * Multiplies in, once per step, the chance that the newest value differs from all values before
 * it.
 */
package simulation

/**
 * After k + 1 calls to step, probability() is the chance in percent that k values drawn from
 * capacity share one; it is 0 after the first step.
 */
class ProbabilitySimulation(private val capacity: Int) {
    private var steps = 0
    private var allDistinct = 1.0

    fun step() {
        if (steps > 0) {
            // Capacity 365: the second step multiplies by 365/365, the third by 364/365, so two
            // values give about 0.27 percent.
            allDistinct *= (capacity - steps + 1).toDouble() / capacity
        }
        steps++
    }

    fun probability(): Double = (1 - allDistinct) * 100
}
