package monterey.bot;

/**
 * No variance: the mean at every time.
 */
public class BotVarianceConstant implements BotVariance {
    @Override
    public long getPeriod() {
        return BotVarianceDaily.DAY_MILLIS;
    }

    @Override
    public double applyVariance(long timeUtc, double mean) {
        return mean;
    }
}
