/*
 * Drives a bot subclass that records each request instead of acting on it, then checks the bot's
 * pacing and its choice of actor. Each test builds a BotBehaviour, hands it to the RecordingBot
 * created in setUp, starts it, and uses assertSucceedsEventually until the recorded call times and
 * per-actor counts satisfy the assertions. tearDown stops the bot with a ten-second timeout after
 * every test, including failed ones.
 */
package monterey.bot;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import monterey.actor.ActorRef;
import monterey.bot.BotBehaviour.BotSegmentBehaviour;
import monterey.test.TestUtils;
import monterey.venue.management.BasicActorRef;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class BotTest {
    /**
     * Bound in milliseconds both on stopping the bot and on waiting for a test's assertions to
     * pass.
     */
    private static final long TIMEOUT = 10*1000;
    /**
     * Largest number of milliseconds a recorded call may come after its scheduled time in
     * assertIntervals.
     */
    private static final long ACCEPTABLE_OVERHEAD = 100;
    /**
     * Milliseconds a call may come before its scheduled time without failing assertIntervals.
     */
    private static final long EARLY_RETURN_GRACE = 10;
    private static final long ACCEPTABLE_STARTUP_OVERHEAD = 250;

    private RecordingBot bot;

    @SuppressWarnings("defnull")
    @BeforeMethod
    public void setUp() throws Exception {
        bot = new RecordingBot();
    }
    
    @SuppressWarnings("defnull")
    @AfterMethod(alwaysRun=true)
    public void tearDown() throws Exception {
        // The null check lets teardown run even when setUp did not get as far as assigning the
        // bot.
        if (bot!=null) bot.stop(TIMEOUT);
    }
    
    @SuppressWarnings("unchecked")
    @Test
    public void testMakeRequestCalledAtCorrectRateAndDistribution() throws Exception {
        final int expectedSize = 100;
        final int msgsPerSec = 100;
        // 100 messages per second means one request every 10 ms, which is the spacing
        // assertIntervals checks.
        final int expectedIntervalMillis = 10;
        final int numActors = 10;
        
        Map<ActorRef,BotSegmentBehaviour> weightsByActor = new LinkedHashMap<ActorRef, BotBehaviour.BotSegmentBehaviour>();
        for (int i=0; i<numActors; i++) {
            BasicActorRef ref = new BasicActorRef(""+i);
            // Actor i gets relative weight i, so actor 0 should get no calls and actor 9 should
            // get 9/45 of them.
            BotSegmentBehaviour segmentBehaviour = new BotSegmentBehaviour(i, new BotVarianceConstant());  
            weightsByActor.put(ref, segmentBehaviour);
        }
        BotBehaviour botBehaviour = new BotBehaviour(
                msgsPerSec, new BotVarianceConstant(), weightsByActor);
        bot.setBotBehaviour(botBehaviour);
        
        bot.start();

        TestUtils.assertSucceedsEventually(new Callable<Void>() {
            @Override public Void call() throws Exception {
                List<Long> callTimes = bot.getCallTimes();
                Assert.assertTrue(callTimes.size() >= expectedSize, "size="+callTimes.size());
                // Only the first expectedSize call times are checked, as the expected times count
                // from the stopwatch's start.
                assertIntervals(expectedIntervalMillis, callTimes.subList(0, expectedSize));
                bot.assertCallDistribution(weightsByActor);
                return null;
            }}, TIMEOUT);
    }

    @Test
    public void testSegmentVarianceAppliesToWeight() throws Exception {
        // Actor "b" has the larger weight, but its variance takes it to 0, so it is never drawn.
        BotVariance zero = new BotVariance() {
            @Override public long getPeriod() { return 1; }
            @Override public double applyVariance(long timeUtc, double mean) { return 0; }
        };
        final Map<ActorRef,BotSegmentBehaviour> weightsByActor = new LinkedHashMap<ActorRef, BotSegmentBehaviour>();
        weightsByActor.put(new BasicActorRef("a"), new BotSegmentBehaviour(1, new BotVarianceConstant()));
        weightsByActor.put(new BasicActorRef("b"), new BotSegmentBehaviour(9, zero));
        bot.setBotBehaviour(new BotBehaviour(100, new BotVarianceConstant(), weightsByActor));
        bot.start();

        TestUtils.assertSucceedsEventually(new Callable<Void>() {
            @Override public Void call() throws Exception {
                Assert.assertTrue(bot.getCallTimes().size() >= 20);
                Assert.assertFalse(bot.callCounts.containsKey(new BasicActorRef("b")));
                return null;
            }}, TIMEOUT);
    }

    /**
     * True when the values never decrease, so a call with three values checks that low <= value <=
     * high. The first value is compared with itself, so a single value always passes.
     */
    private static boolean isOrdered(long... values) {
        long prevVal = values[0];
        for (long val : values) {
            if (val < prevVal) return false;
            prevVal = val;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public void assertIntervals(int expectedIntervalMillis, List<Long> values) throws Exception {
        // Call i is expected at i*expectedIntervalMillis after the stopwatch starts. With a 10 ms
        // interval, call 3 must fall within 20 to 130 ms.
        long expectedTime = 0;
        for (int i=0; i<values.size(); i++) {
            long actualTime = values.get(i);
            if (!isOrdered(expectedTime-EARLY_RETURN_GRACE, actualTime, expectedTime+ACCEPTABLE_OVERHEAD)) {
                Assert.fail("index="+i+"; expected="+expectedTime+"; actual="+actualTime+"; values="+values);
            }
            expectedTime += expectedIntervalMillis;
        }
    }
    
    /**
     * Bot whose requests only record when they happened, measured from start(), and how many went
     * to each actor.
     */
    private static class RecordingBot extends AbstractBot {
        private final List<Long> callTimes = Collections.synchronizedList(new ArrayList<Long>());
        private final ConcurrentMap<ActorRef,Integer> callCounts = new ConcurrentHashMap<ActorRef,Integer>();
        private final Stopwatch stopwatch = new Stopwatch();
        
        public RecordingBot() {
            super("myname");
        }

        @Override
        public void start() {
            // The stopwatch is started before super.start(), so every recorded time counts from
            // just before the bot begins issuing requests.
            stopwatch.start();
            super.start();
        }
        
        public void makeRequest(ActorRef actorRef, BotSegmentBehaviour segmentBehaviour)
                throws InterruptedException {
            callTimes.add(stopwatch.elapsedMillis());
            // Seeds a zero count the first time an actor is seen, so the increment on the next
            // line has a value to read.
            callCounts.putIfAbsent(actorRef, 0);
            callCounts.put(actorRef, callCounts.get(actorRef)+1);
        }
        
        public List<Long> getCallTimes() throws Exception {
            // Copying iterates over the list, and a synchronized list must be locked by hand while
            // iterating because requests may still be appended.
            synchronized (callTimes) {
                return ImmutableList.copyOf(callTimes);
            }
        }

        public void assertCallDistribution(Map<ActorRef,BotSegmentBehaviour> weightsByActor) {
            int size = callTimes.size(); 
            // The error allowed per actor is about 5% of all calls plus one. With 100 calls it is
            // 6, so actor 9 (weight 9 of 45, expected 20 calls) passes with anywhere from 14 to
            // 26.
            int precision = size/20+1;
            double totalWeight = 0.0;
            for (BotSegmentBehaviour behaviour : weightsByActor.values()) totalWeight+= behaviour.relativeWeight;
            for (ActorRef actorRef : weightsByActor.keySet()) {
                double actorWeight = weightsByActor.get(actorRef).relativeWeight;
                double actorFraction = actorWeight/totalWeight;
                int expectedSize = (int) (size*actorFraction);
                // Actors that were never drawn have no entry and count as zero, which the weight-0
                // actor relies on.
                int actualSize = callCounts.containsKey(actorRef) ? callCounts.get(actorRef) : 0;
                Assert.assertTrue(Math.abs(expectedSize-actualSize) <= precision);
            }
        }
    }
}
