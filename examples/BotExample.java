import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monterey.actor.ActorRef;
import monterey.bot.AbstractBot;
import monterey.bot.BotBehaviour;
import monterey.bot.BotBehaviour.BotSegmentBehaviour;
import monterey.bot.BotVarianceConstant;
import monterey.bot.BotVarianceSinusoidal;
import monterey.venue.management.BasicActorRef;

/**
 * Runs a bot for a few seconds and prints how many requests each actor got.
 * Arguments: the rate in msgs/sec, then actor=weight pairs, e.g. 50 a=1 b=3.
 */
public class BotExample extends AbstractBot {
    private final Map<ActorRef,Integer> counts = new ConcurrentHashMap<ActorRef,Integer>();

    public BotExample() {
        super("example-bot");
    }

    @Override
    public void makeRequest(ActorRef actorRef, BotSegmentBehaviour segmentBehaviour) {
        counts.merge(actorRef, 1, Integer::sum);
    }

    public static void main(String[] args) throws Exception {
        Map<ActorRef,BotSegmentBehaviour> segments = new LinkedHashMap<ActorRef,BotSegmentBehaviour>();
        for (int i=1; i<args.length; i++) {
            String[] pair = args[i].split("=");
            segments.put(new BasicActorRef(pair[0]),
                    new BotSegmentBehaviour(Double.parseDouble(pair[1]), new BotVarianceConstant()));
        }
        // The rate swings by half its mean either way, over a 2-second period.
        BotVarianceSinusoidal variance = new BotVarianceSinusoidal(0.5, 2000, System.currentTimeMillis());

        BotExample bot = new BotExample();
        bot.setBotBehaviour(new BotBehaviour(Double.parseDouble(args[0]), variance, segments));
        bot.start();
        Thread.sleep(4000);
        bot.stop(1000);

        for (ActorRef actorRef : segments.keySet()) {
            System.out.println(actorRef + ": " + bot.counts.getOrDefault(actorRef, 0));
        }
    }
}
