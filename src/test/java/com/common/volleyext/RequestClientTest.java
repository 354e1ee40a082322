/*
 * Exercises RequestClient against the stub server through its completion listener, which records
 * one outcome string per request that each test polls with TestSupport.waitFor. The first test
 * registers an echo endpoint to show that posted parameters arrive and the parsed result reaches
 * onLoadComplete. The second expects both a -15 answer and an endpoint that was never registered
 * to end in onNetworkError, start YYDService with ACTION_RELOGIN and show a toast.
 */
package com.common.volleyext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrafen.TestSupport;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.service.YYDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import server.StubServer;

/** RequestClient's answers: a result, code -15 (sign in again) and a network error. */
@RunWith(RobolectricTestRunner.class)
public class RequestClientTest {

    /**
     * null means no answer yet; the second test clears it before each request.
     */
    private final String[] outcome = new String[1];

    private RequestClient<BaseStringResponse> client() {
        RequestClient<BaseStringResponse> client = new RequestClient<>();
        client.setUseProgress(false);
        client.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse response) {
                outcome[0] = "result:" + response.getResult();
            }

            @Override
            public void onNetworkError() {
                outcome[0] = "error";
            }
        });
        return client;
    }

    @Test
    public void postedParamsReachTheServerAndTheResultComesBack() {
        TestSupport.startServer();
        // Echoing the nick together with the method shows both the parameter and the POST verb in
        // one answer, "小明/POST".
        StubServer.register("echoTestAPI", c -> StubServer.ok(c.get("nick") + "/" + c.method));
        HashMap<String, String> params = new HashMap<>();
        params.put("nick", "小明");
        client().executePost(RuntimeEnvironment.getApplication(), null, "http://www.sportsapp.example/echoTestAPI?", BaseStringResponse.class, params);
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("result:小明/POST", outcome[0]);
    }

    @Test
    public void codeMinus15AndNetworkErrorsAskTheServiceToSignInAgain() {
        TestSupport.startServer();
        StubServer.register("expiredTestAPI", c -> StubServer.notSignedIn());
        Application app = RuntimeEnvironment.getApplication();
        for (String url : new String[] {"http://www.sportsapp.example/expiredTestAPI?", "http://www.sportsapp.example/noSuchTestAPI?"}) {
            outcome[0] = null;
            client().executeGet(app, null, url, BaseStringResponse.class);
            TestSupport.waitFor(() -> outcome[0] != null);
            assertEquals("error", outcome[0]);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(YYDService.ACTION_RELOGIN, started.getAction());
            assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        }
        // Each failure above took its own started service off the queue, so nothing left here
        // means each failure started the relogin exactly once.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
