/*
 * Scales a mean along a sine wave whose phase is zero at the start time; AbstractBot applies it to
 * its request rate and to segment weights.
 */
package monterey.bot;

/**
 * Varies the mean along a sine wave: mean * (1 + varianceFactor * sin(2*pi*(time - start) / period)).
 */
public class BotVarianceSinusoidal implements BotVariance {
    private final double varianceFactor;
    private final long periodMillis;
    private final long startTimeUtc;

    public BotVarianceSinusoidal(double varianceFactor, long periodMillis, long startTimeUtc) {
        this.varianceFactor = varianceFactor;
        this.periodMillis = periodMillis;
        this.startTimeUtc = startTimeUtc;
    }

    @Override
    public long getPeriod() {
        return periodMillis;
    }

    @Override
    public double applyVariance(long timeUtc, double mean) {
        // A quarter period after the start, sin gives 1, so factor 0.5 turns a mean of 50 into 75.
        return mean * (1 + varianceFactor * Math.sin(2 * Math.PI * (timeUtc - startTimeUtc) / periodMillis));
    }
}
