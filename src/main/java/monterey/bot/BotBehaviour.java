package monterey.bot;

import java.util.Map;

import monterey.actor.ActorRef;

/**
 * How a bot sends requests: the mean rate, its variance, and the segment of each actor.
 */
public class BotBehaviour {
    public final double msgsPerSec;
    public final BotVariance variance;
    public final Map<ActorRef,BotSegmentBehaviour> segments;

    public BotBehaviour(double msgsPerSec, BotVariance variance, Map<ActorRef,BotSegmentBehaviour> segments) {
        this.msgsPerSec = msgsPerSec;
        this.variance = variance;
        this.segments = segments;
    }

    /**
     * An actor's share of the requests: its relative weight, varied over time.
     */
    public static class BotSegmentBehaviour {
        public final double relativeWeight;
        public final BotVariance variance;

        public BotSegmentBehaviour(double relativeWeight, BotVariance variance) {
            this.relativeWeight = relativeWeight;
            this.variance = variance;
        }
    }
}
