package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zenbefen.android.factory.Idle;
import com.zenbefen.android.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRequestUtilTest {
    private final String[] answer = new String[2];
    private Looper callbackLooper;

    @After
    public void removeHandler() {
        ApiServer.handle("smoke/echo", null);
    }

    private void request(String url) {
        DataRequestUtil.getInstance(RuntimeEnvironment.getApplication()).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                callbackLooper = Looper.myLooper();
                answer[0] = response;
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                answer[1] = error;
            }
        });
        Idle.until(() -> answer[0] != null || answer[1] != null);
    }

    @Test
    public void deliversTheServersAnswerOnTheMainThread() {
        ApiServer.handle("smoke/echo", r -> "[{\"id\":\"" + r.param("id") + "\"}]");
        request(ApiServer.start() + "smoke/echo?id=7");
        assertEquals("[{\"id\":\"7\"}]", answer[0]);
        assertSame(Looper.getMainLooper(), callbackLooper);
    }

    @Test
    public void aRequestNothingAnswersIsAnError() {
        request(ApiServer.start() + "smoke/missing?");
        assertTrue(answer[1].contains("404"));
    }
}
