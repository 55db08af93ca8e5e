/*
 * Exercises DemoClock, a clock whose time can be moved away from the wall clock and made to run at
 * a chosen rate. Tests set the time or rate on one clock, copy it with sync or Java serialization,
 * and compare the results. assertClocksInSync relies on isEquivalentTo, while assertClockTime
 * measures how far a clock's time sits from System.currentTimeMillis compared with an expected
 * skew. Each test gets two fresh clocks from setUp.
 */
package monterey.bot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import monterey.logging.Logger;
import monterey.logging.LoggerFactory;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class DemoClockTest {

    private static final Logger LOG = new LoggerFactory().getLogger(AbstractBot.class);
    /**
     * Smallest tolerance, in milliseconds, allowed between a clock's measured skew and its
     * expected skew.
     */
    private static final long ACCEPTABLE_OUT_OF_SYNC = 100;
    /**
     * Fraction of the expected skew that is also tolerated, so large skews get proportionally more
     * room.
     */
    private static final double ACCEPTABLE_RATE_SKEW = 0.01;

    private DemoClock clock;
    private DemoClock newClock;
    
    @BeforeMethod
    public void setUp() throws Exception {
        clock = new DemoClock();
        newClock = new DemoClock();
    }

    @Test
    public void testSyncClockTimes() throws Exception {
        newClock.setTimeUtc(System.currentTimeMillis()+60*1000);
        clock.sync(newClock);
        assertClocksInSync(clock, newClock);
    }

    @Test
    public void testSyncClockRates() throws Exception {
        newClock.setRate(86400.0);//24hrs virtual = 1 second
        clock.sync(newClock);
        // The short sleep lets both accelerated clocks advance, so a rate that was not copied
        // would show up as a gap.
        Thread.sleep(10);
        assertClocksInSync(clock, newClock);
    }

    @Test
    public void testClockRateAcceleratesTime() throws Exception {
        clock.setRate(1000.0);
        long then = System.currentTimeMillis();
        Thread.sleep(100);
        long now = System.currentTimeMillis();
        // At rate 1000 the expected skew is the measured real sleep multiplied by 1000, about 100
        // seconds ahead of the wall clock.
        assertClockTime(clock, (now-then)*1000);
    }

    @Test
    public void testClockPassesNormally() throws Exception {
        Thread.sleep(1*1000);
        // A fresh clock at the normal rate should still match the wall clock after a second.
        assertClockTime(clock, 0);
    }

    @Test
    public void testSerializeClock() throws Exception {
        DemoClock anotherClock;

        // Normal clock at its start time
        anotherClock = (DemoClock) serializeAndDeserialize(newClock);
        assertClockTime(anotherClock, 0);

        // Normal clock elsewhere in its run
        Thread.sleep(1*1000);
        anotherClock = (DemoClock) serializeAndDeserialize(newClock);
        assertClockTime(anotherClock, 0);

        // Changed time
        newClock.setTimeUtc(System.currentTimeMillis()+60*1000);
        anotherClock = (DemoClock) serializeAndDeserialize(newClock);
        assertClockTime(anotherClock, 60*1000);

        // Changed rate
        newClock.setRate(1000.0);
        anotherClock = (DemoClock) serializeAndDeserialize(newClock);
        Assert.assertEquals(anotherClock.getRate(), 1000.0, 0.000001);
        assertClocksInSync(anotherClock, newClock);

        // Serialize/deserialize a second at a time, to check serialization process doesn't drift
        newClock.setRate(1000.0);
        byte[] bytes = serialize(newClock);
        Thread.sleep(1*1000);
        // The clock is deserialized a second after it was serialized, yet it must match the
        // still-running original. The copied clock therefore has to account for the time that
        // passed since serialization rather than resume from the serialized moment.
        anotherClock = deserialize(bytes);
        assertClocksInSync(anotherClock, newClock);
    }
    
    private void assertClocksInSync(DemoClock c1, DemoClock c2) throws Exception {
        Assert.assertTrue(c1.isEquivalentTo(c2), "c1="+c1+"; c2="+c2);
    }

    private void assertClockTime(DemoClock c1, long expectedSkew) {
        long now = System.currentTimeMillis();
        long skew = c1.getTimeUtc()-now;
        long diff = skew-expectedSkew;
        // The tolerance is the larger of 100 ms and 1% of the expected skew; for an expected skew
        // of 60000 ms it is 600 ms.
        long acceptableDiff = Math.max(ACCEPTABLE_OUT_OF_SYNC, (long)(Math.abs(ACCEPTABLE_RATE_SKEW*expectedSkew)));
        String msg = "diff="+diff+"; acceptableDiff="+acceptableDiff+"; skew="+skew+"; expectedSkew="+expectedSkew+"; now="+now+"; clock="+c1;
        Assert.assertTrue(Math.abs(diff) < acceptableDiff, msg);
        LOG.info(msg);
    }
    
    private static Object serializeAndDeserialize(Object obj) throws Exception {
        return deserialize(serialize(obj));
    }
    private static byte[] serialize(Object obj) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oOut = new ObjectOutputStream(out);
        oOut.writeObject(obj);
        return out.toByteArray();
    }
    /**
     * The generic return type lets callers assign the result without a cast; a wrong type fails
     * with ClassCastException at the assignment.
     */
    private static <T> T deserialize(byte[] bytes) throws Exception {
        ObjectInputStream oIn = new ObjectInputStream(new ByteArrayInputStream(bytes));
        @SuppressWarnings("unchecked")
        T result = (T) oIn.readObject();
        return result;
    }
}
