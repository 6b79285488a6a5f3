package com.cydetia.gztvvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydetia.gztvvideo.network.RequestManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts the API server replacement (stubs/apiserver) for the tests that talk to it, and runs the
 * main looper until a request's callback has come.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * Starts the server, and lets RequestManager build its client anew for this test's application
     * (its device number), as at a fresh start of the app.
     */
    public static void start() {
        try {
            ApiServer.start();
            Field service = RequestManager.class.getDeclaredField("service");
            service.setAccessible(true);
            service.set(RequestManager.getInstance(), null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until done holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A request callback that keeps the answer's body in result, and fails the test on an error. */
    public static <T> Callback<T> into(AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        };
    }
}
