/*
 * Checks the sinusoidal variance in two ways. Its average over a period must equal the mean, and
 * it must peak a quarter period after the start time and bottom out at three quarters.
 */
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
        Assert.assertEquals(BotVarianceDailyTest.integrate(v, 1000, mean), mean, 0.001);
    }

    @Test
    public void testPeakAndTroughAtQuarterPeriods() throws Exception {
        BotVarianceSinusoidal v = new BotVarianceSinusoidal(0.5, 100, 1000);
        // Start 1000 and period 100 put the peak at 1025, giving 2.0*(1+0.5)=3.0, and the trough
        // at 1075, giving 2.0*(1-0.5)=1.0.
        Assert.assertEquals(v.applyVariance(1025, 2.0), 3.0, 0.000001);
        Assert.assertEquals(v.applyVariance(1075, 2.0), 1.0, 0.000001);
    }
}
