package com.cydetia.gztvvideo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.TestServer;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void deviceLoginGivesATokenAndTheLiveCatalogueArrivesWithItsGroups() throws Exception {
        TestServer.start();
        AtomicReference<UserBean> login = new AtomicReference<>();
        RequestManager.getInstance().getUdidLoginRequest(TestServer.into(login));
        TestServer.waitFor(() -> login.get() != null, 10000);
        assertEquals(0, login.get().getCode());
        assertEquals("0", login.get().getData().getError());
        assertFalse(login.get().getData().getUser_token().isEmpty());
        assertEquals("", login.get().getData().getEnd_time());

        FFTVApplication.authcode = login.get().getData().getAuthcode();
        FFTVApplication.token = login.get().getData().getUser_token();
        AtomicReference<TvLiveNewBean> box = new AtomicReference<>();
        RequestManager.getInstance().getTVLiveBoxRequest(TestServer.into(box));
        TestServer.waitFor(() -> box.get() != null, 10000);
        assertEquals(0, box.get().getCode());
        assertFalse(box.get().getData().getTvlist().isEmpty());
        assertFalse(box.get().getData().getTvlist().get(0).getSub().isEmpty());
    }
}
