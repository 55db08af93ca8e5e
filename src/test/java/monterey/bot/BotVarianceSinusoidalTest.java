package monterey.bot;

import org.testng.Assert;
import org.testng.annotations.Test;

public class BotVarianceSinusoidalTest {

    @Test
    public void testMeanVariance() throws Exception {
        double mean = 1.0;
        double varianceFactor = 0.5;
        long periodMillis = 100;
        long startTimeUtc = 0;
        BotVarianceSinusoidal v = new BotVarianceSinusoidal(varianceFactor, periodMillis, startTimeUtc);
        // With a 100 ms period and 1000 pieces the step is 0.1 ms; after truncation each ms is
        // sampled ten times, still one full period.
        Assert.assertEquals(BotVarianceDailyTest.integrate(v, 1000, mean), mean, 0.001);
    }
}
