package monterey.test;

import java.util.concurrent.Callable;

public class TestUtils {
    /**
     * Calls the check until it returns without throwing; past the timeout, throws its last failure.
     */
    public static void assertSucceedsEventually(Callable<?> check, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                check.call();
                return;
            } catch (Exception | AssertionError e) {
                if (System.currentTimeMillis() > deadline) throw e;
            }
            Thread.sleep(10);
        }
    }
}
