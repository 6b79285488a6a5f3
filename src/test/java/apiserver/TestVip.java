package apiserver;

/**
 * Test code only: makes an account of the API server replacement paid, which no endpoint and no
 * app code can do (the server answers every account unpaid).
 */
public final class TestVip {

    private TestVip() {
    }

    /** Makes the account with this authcode paid until endTimeSec (epoch seconds). */
    public static void grant(String authcode, long endTimeSec) {
        synchronized (ApiServer.class) {
            ApiServer.accountsByAuthcode.get(authcode).endTime = String.valueOf(endTimeSec);
        }
    }
}
