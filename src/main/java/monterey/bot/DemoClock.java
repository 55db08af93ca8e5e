package monterey.bot;

import java.io.Serializable;

/**
 * A virtual clock for demos: it reads wall time at rate 1.0, and can be set to another time and
 * run faster or slower. Its state is the virtual time at a wall-clock instant, so a copy
 * deserialized later still agrees with the live clock.
 */
public class DemoClock implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final long ACCEPTABLE_OUT_OF_SYNC = 100;
    private static final double ACCEPTABLE_RATE_SKEW = 0.01;

    private long baseWallTimeUtc;
    private long baseTimeUtc;
    private double rate = 1.0;

    public DemoClock() {
        baseWallTimeUtc = baseTimeUtc = System.currentTimeMillis();
    }

    public synchronized long getTimeUtc() {
        return getTimeUtc(System.currentTimeMillis());
    }

    private synchronized long getTimeUtc(long wallTimeUtc) {
        return baseTimeUtc + (long) ((wallTimeUtc - baseWallTimeUtc) * rate);
    }

    public synchronized void setTimeUtc(long timeUtc) {
        baseWallTimeUtc = System.currentTimeMillis();
        baseTimeUtc = timeUtc;
    }

    public synchronized double getRate() {
        return rate;
    }

    /**
     * Time goes on from where it stands, at the new rate.
     */
    public synchronized void setRate(double rate) {
        long now = System.currentTimeMillis();
        baseTimeUtc = getTimeUtc(now);
        baseWallTimeUtc = now;
        this.rate = rate;
    }

    /**
     * Takes the other clock's time and rate.
     */
    public synchronized void sync(DemoClock other) {
        long now = System.currentTimeMillis();
        baseWallTimeUtc = now;
        baseTimeUtc = other.getTimeUtc(now);
        rate = other.getRate();
    }

    /**
     * @return whether both clocks, read at one wall-clock instant, agree within 100 ms and their
     *         rates within 1%.
     */
    public boolean isEquivalentTo(DemoClock other) {
        long now = System.currentTimeMillis();
        return Math.abs(getTimeUtc(now) - other.getTimeUtc(now)) <= ACCEPTABLE_OUT_OF_SYNC
                && Math.abs(getRate() - other.getRate()) <= ACCEPTABLE_RATE_SKEW * Math.abs(other.getRate());
    }

    @Override
    public String toString() {
        return "DemoClock[timeUtc=" + getTimeUtc() + ", rate=" + getRate() + "]";
    }
}
