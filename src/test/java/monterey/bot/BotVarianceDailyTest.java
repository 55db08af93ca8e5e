/*
 * Checks that the daily variance keeps the long-run mean: averaged over one full period with
 * integrate, a mean of 1.0 must come back within 0.001.
 */
package monterey.bot;

import org.testng.Assert;
import org.testng.annotations.Test;

public class BotVarianceDailyTest {

    @Test
    public void testMeanVariance() throws Exception {
        double mean = 1.0;
        BotVarianceDaily v = new BotVarianceDaily(0.0);
        Assert.assertEquals(integrate(v, 1000, mean), mean, 0.001);
    }
    

    /**
     * Averages applyVariance over one period, using pieces evenly spaced sample times each
     * weighted 1/pieces; the sinusoidal test reuses it.
     */
    static double integrate(BotVariance v, long pieces, double mean) {
        double result = 0.0;
        for (double x=0.0; x<v.getPeriod(); x+=1.0*v.getPeriod()/pieces) {
            result += 1.0/pieces * v.applyVariance((long)x, mean);
        }
        return result;
    }
}
