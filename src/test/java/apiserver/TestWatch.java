package apiserver;

/** Test code only: what the API server replacement has recorded of an account's watching. */
public final class TestWatch {

    private TestWatch() {
    }

    /** The position in seconds last saved for this video by the account with this authcode, or 0. */
    public static int position(String authcode, int videoId) {
        synchronized (ApiServer.class) {
            int[] watch = ApiServer.accountsByAuthcode.get(authcode).watch.get(videoId);
            return watch == null ? 0 : watch[1];
        }
    }

    /** The channel (sub_id) last saved in this live group by the account with this authcode, or null. */
    public static String lastChannel(String authcode, int groupId) {
        synchronized (ApiServer.class) {
            return ApiServer.accountsByAuthcode.get(authcode).liveLast.get(groupId);
        }
    }
}
