package monterey.bot;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import monterey.actor.ActorRef;
import monterey.bot.BotBehaviour.BotSegmentBehaviour;

/**
 * Calls makeRequest at the rate of its behaviour, each time for an actor drawn in proportion to
 * the actors' weights. The calls keep an absolute schedule: call n is due at the start plus the
 * intervals before it, so the rate does not drift with the time each call takes.
 */
public abstract class AbstractBot {
    private final String name;
    private final Random random = new Random();
    private volatile BotBehaviour botBehaviour;
    private Thread thread;

    public AbstractBot(String name) {
        this.name = name;
    }

    /**
     * Takes effect from the next request.
     */
    public void setBotBehaviour(BotBehaviour botBehaviour) {
        this.botBehaviour = botBehaviour;
    }

    public void start() {
        thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    runRequests();
                } catch (InterruptedException e) {
                    // stopped
                }
            }}, name);
        thread.start();
    }

    public void stop(long timeoutMillis) throws InterruptedException {
        if (thread == null) return;
        thread.interrupt();
        thread.join(timeoutMillis);
    }

    public abstract void makeRequest(ActorRef actorRef, BotSegmentBehaviour segmentBehaviour)
            throws InterruptedException;

    private void runRequests() throws InterruptedException {
        long startNanos = System.nanoTime();
        double dueMillis = 0;
        while (!Thread.currentThread().isInterrupted()) {
            long waitNanos = startNanos + (long) (dueMillis*1000000) - System.nanoTime();
            if (waitNanos > 0) TimeUnit.NANOSECONDS.sleep(waitNanos);

            BotBehaviour behaviour = botBehaviour;
            long now = System.currentTimeMillis();
            Map.Entry<ActorRef,BotSegmentBehaviour> segment = chooseSegment(behaviour, now);
            makeRequest(segment.getKey(), segment.getValue());
            dueMillis += 1000 / behaviour.variance.applyVariance(now, behaviour.msgsPerSec);
        }
    }

    /**
     * Draws an actor at random, in proportion to each segment's weight as varied at the given
     * time; a weight of 0 is never drawn.
     */
    private Map.Entry<ActorRef,BotSegmentBehaviour> chooseSegment(BotBehaviour behaviour, long now) {
        double[] weights = new double[behaviour.segments.size()];
        double totalWeight = 0;
        int i = 0;
        for (BotSegmentBehaviour segment : behaviour.segments.values()) {
            weights[i] = segment.variance.applyVariance(now, segment.relativeWeight);
            totalWeight += weights[i++];
        }
        double remaining = random.nextDouble() * totalWeight;
        Map.Entry<ActorRef,BotSegmentBehaviour> result = null;
        i = 0;
        for (Map.Entry<ActorRef,BotSegmentBehaviour> entry : behaviour.segments.entrySet()) {
            double weight = weights[i++];
            if (weight <= 0) continue;
            result = entry;
            remaining -= weight;
            if (remaining < 0) break;
        }
        return result;
    }
}
