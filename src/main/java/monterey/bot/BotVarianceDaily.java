package monterey.bot;

/**
 * A sinusoidal variance with a period of one day, from midnight UTC.
 */
public class BotVarianceDaily extends BotVarianceSinusoidal {
    static final long DAY_MILLIS = 24*60*60*1000L;

    public BotVarianceDaily(double varianceFactor) {
        super(varianceFactor, DAY_MILLIS, 0);
    }
}
