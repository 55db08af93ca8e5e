package monterey.bot;

/**
 * Varies a mean value over time, repeating every period.
 */
public interface BotVariance {
    /**
     * @return the period in ms after which the variance repeats.
     */
    long getPeriod();

    /**
     * @return the mean as varied at the given time (ms since the epoch).
     */
    double applyVariance(long timeUtc, double mean);
}
