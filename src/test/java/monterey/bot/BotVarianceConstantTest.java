/*
 * Checks that the constant variance returns the mean unchanged: a mean of 1.0 at time 1 gives back
 * 1.0.
 */
package monterey.bot;

import org.testng.Assert;
import org.testng.annotations.Test;

public class BotVarianceConstantTest {

    @Test
    public void testMeanVariance() throws Exception {
        BotVarianceConstant v = new BotVarianceConstant();
        Assert.assertEquals((Double)v.applyVariance(1, 1.0), (Double)1.0);
    }

}
