/*
 * Routes all API calls through one process-wide RequestManager that holds a Retrofit service built
 * on first use. Each public request method maps one-to-one onto an ApiService endpoint, enqueues
 * it and returns at once. The result later reaches the caller's Callback through a Handler on the
 * main looper. Credentials are not stored here: the OkHttp interceptor reads the static authcode
 * and token of FFTVApplication on every request, so a login that sets them affects later requests
 * without rebuilding the client.
 */
package com.cydetia.gztvvideo.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.bean.BuyVipBean;
import com.cydetia.gztvvideo.bean.CheckSettingBean;
import com.cydetia.gztvvideo.bean.DetailListBean;
import com.cydetia.gztvvideo.bean.TvLiveBoxColumnPlayBean;
import com.cydetia.gztvvideo.bean.TvLiveHistorySaveBean;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.bean.TvLiveReplayProgramBean;
import com.cydetia.gztvvideo.bean.UserBean;
import com.cydetia.gztvvideo.bean.VideoAndUserBean;
import com.cydetia.gztvvideo.bean.WatchlogBean;
import com.cydetia.gztvvideo.utils.UserUtils;
import com.hrsptv.hrtvvideo.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All calls to the API server (base URL: the string resource api_base_url). Every request carries
 * the device udid and the logged-in account's authcode and token as headers; callbacks run on the
 * main thread.
 */
public class RequestManager {

    /**
     * Created eagerly when the class loads; the service inside stays null until first use.
     */
    private static final RequestManager INSTANCE = new RequestManager();

    /**
     * Application context kept for the udid lookup and the base URL; it is set once, in
     * ensureInit.
     */
    private Context context;
    /**
     * Null until ensureInit runs and non-null afterwards, which is what marks the manager as
     * built.
     */
    private ApiService service;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** Builds the client once; the request methods call it with the application when nobody did. */
    public synchronized void ensureInit(Context ctx) {
        // The lock plus this check means concurrent first callers build the client only once, and
        // the rest return.
        if (service != null) {
            return;
        }
        // Prefers the application context so the singleton holds no activity, and falls back to
        // ctx when that call returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Used below as Retrofit's callback executor, so onResponse and onFailure run on the main
        // thread and may touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Runs on OkHttp's thread for each request; header replaces any value already
                    // set under the same name.
                    Request.Builder request = chain.request().newBuilder()
                            .header("udid", UserUtils.getUUID(context));
                    // A null field leaves its header out, so requests made before login carry only
                    // udid.
                    if (FFTVApplication.authcode != null) {
                        request.header("authcode", FFTVApplication.authcode);
                    }
                    if (FFTVApplication.token != null) {
                        request.header("token", FFTVApplication.token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Retrofit requires the base URL to end with a slash. The endpoint paths below have no
        // leading slash, so they are appended to the base path: a base ending in /app/ plus
        // api/setting calls /app/api/setting.
        service = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    private ApiService api() {
        // Unsynchronized fast path; if service is still null, ensureInit checks again under its
        // lock.
        if (service == null) {
            ensureInit(FFTVApplication.getInstance());
        }
        return service;
    }

    public void getVideoAndUserInfoRequest(Callback<VideoAndUserBean> callback) {
        // Each invocation makes a fresh Call, so every request method here can be called
        // repeatedly; enqueue sends the request on a background thread.
        api().videoAndUserInfo().enqueue(callback);
    }

    public void getBuyVipRequest(Callback<BuyVipBean> callback) {
        api().buyVip().enqueue(callback);
    }

    public void sendEmailCodeRequest(Callback<UserBean> callback, String email) {
        api().sendEmailCode(email).enqueue(callback);
    }

    public void emailCodeLoginRequest(Callback<UserBean> callback, String email, String code) {
        api().emailCodeLogin(email, code).enqueue(callback);
    }

    public void getPassLoginRequest(Callback<UserBean> callback, String account, String password) {
        api().passLogin(account, password).enqueue(callback);
    }

    /**
     * Sends no fields; the only device value it carries is the udid header that the interceptor
     * adds.
     */
    public void getUdidLoginRequest(Callback<UserBean> callback) {
        api().udidLogin().enqueue(callback);
    }

    public void getCheckSettingRequest(Callback<CheckSettingBean> callback) {
        api().checkSetting().enqueue(callback);
    }

    public void getTVLiveBoxRequest(Callback<TvLiveNewBean> callback) {
        api().tvLiveBox().enqueue(callback);
    }

    /**
     * Both ids go as the query parameters video_id and sub_id.
     */
    public void getTVLiveReplayProgramRequest(Callback<TvLiveReplayProgramBean> callback, int videoId, int subId) {
        api().tvLiveReplayProgram(videoId, subId).enqueue(callback);
    }

    /**
     * subId travels as a string while the other ids are ints; all seven values go as form fields.
     */
    public void getTvLiveHistorySaveRequest(Callback<TvLiveHistorySaveBean> callback, int playKind, int groupId,
                                            String subId, int vodVideoId, int vodChapterId,
                                            int watchTime, int totalTime) {
        api().tvLiveHistorySave(playKind, groupId, subId, vodVideoId, vodChapterId, watchTime, totalTime)
                .enqueue(callback);
    }

    public void getTVLiveBoxColumnPlayRequest(Callback<TvLiveBoxColumnPlayBean> callback, int columnId) {
        api().tvLiveBoxColumnPlay(columnId).enqueue(callback);
    }

    public void getTVLiveBoxVideoPlaylistRequest(Callback<TvLiveBoxColumnPlayBean> callback, int videoId) {
        api().tvLiveBoxVideoPlaylist(videoId).enqueue(callback);
    }

    public void getTVLiveBoxColumnPlayNextRequest(Callback<TvLiveBoxColumnPlayBean> callback, int columnId,
                                                  int fromVideoId) {
        api().tvLiveBoxColumnPlayNext(columnId, fromVideoId).enqueue(callback);
    }

    public void getDetailRequest(Callback<DetailListBean> callback, int videoId, int channelId) {
        api().detail(videoId, channelId).enqueue(callback);
    }

    public void getAddWatchlogRequest(Callback<WatchlogBean> callback, int videoId, int chapterId,
                                      int lastPosition, int duration) {
        api().addWatchlog(videoId, chapterId, lastPosition, duration).enqueue(callback);
    }

    interface ApiService {
        @GET("api/user/channels")
        Call<VideoAndUserBean> videoAndUserInfo();

        @GET("api/vip/buy")
        Call<BuyVipBean> buyVip();

        @FormUrlEncoded
        @POST("api/login/email_code")
        Call<UserBean> sendEmailCode(@Field("email") String email);

        @FormUrlEncoded
        @POST("api/login/email")
        Call<UserBean> emailCodeLogin(@Field("email") String email, @Field("code") String code);

        @FormUrlEncoded
        @POST("api/login/password")
        Call<UserBean> passLogin(@Field("account") String account, @Field("password") String password);

        /**
         * A POST with no fields and no body annotation.
         */
        @POST("api/login/udid")
        Call<UserBean> udidLogin();

        @GET("api/setting")
        Call<CheckSettingBean> checkSetting();

        @GET("api/tvlive/box")
        Call<TvLiveNewBean> tvLiveBox();

        @GET("api/tvlive/replay")
        Call<TvLiveReplayProgramBean> tvLiveReplayProgram(@Query("video_id") int videoId, @Query("sub_id") int subId);

        @FormUrlEncoded
        @POST("api/tvlive/history")
        Call<TvLiveHistorySaveBean> tvLiveHistorySave(@Field("play_kind") int playKind, @Field("group_id") int groupId,
                                                      @Field("sub_id") String subId,
                                                      @Field("vod_video_id") int vodVideoId,
                                                      @Field("vod_chapter_id") int vodChapterId,
                                                      @Field("watch_time") int watchTime,
                                                      @Field("total_time") int totalTime);

        @GET("api/tvlive/column_play")
        Call<TvLiveBoxColumnPlayBean> tvLiveBoxColumnPlay(@Query("column_id") int columnId);

        @GET("api/tvlive/video_playlist")
        Call<TvLiveBoxColumnPlayBean> tvLiveBoxVideoPlaylist(@Query("video_id") int videoId);

        @GET("api/tvlive/column_next")
        Call<TvLiveBoxColumnPlayBean> tvLiveBoxColumnPlayNext(@Query("column_id") int columnId,
                                                              @Query("from_video_id") int fromVideoId);

        @GET("api/video/detail")
        Call<DetailListBean> detail(@Query("video_id") int videoId, @Query("channel_id") int channelId);

        /**
         * Reports a watch position for one chapter as form fields.
         */
        @FormUrlEncoded
        @POST("api/video/watchlog")
        Call<WatchlogBean> addWatchlog(@Field("video_id") int videoId, @Field("chapter_id") int chapterId,
                                       @Field("last_position") int lastPosition, @Field("duration") int duration);
    }
}
