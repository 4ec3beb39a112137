package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void autoSignInWithStoredLogin() {
        server.createVerifiedAccount("gus@example.com", "secret123", "Gus", "Kim");
        // logIn stores the login. This SharedUtil reads that same store after each launch.
        SharedUtil stored = new SharedUtil(AppDriver.logIn("gus@example.com", "secret123"));
        String token = stored.getAuth().access_token;

        // the token is refreshed, and the login's refresh token still works at the next launch
        assertEquals(MainActivity.class, AppDriver.follow(AppDriver.launch(), 10000).getClass());
        // The launch refreshed the login, replacing the access token.
        assertNotEquals(token, stored.getAuth().access_token);
        assertEquals(MainActivity.class, AppDriver.follow(AppDriver.launch(), 10000).getClass());

        // a server that knows no such session refuses the refresh: back to the login screen
        server.stop();
        server = StandInServer.start();
        // The stored refresh token is unknown to the new server.
        assertEquals(LoginActivity.class, AppDriver.follow(AppDriver.launch(), 10000).getClass());
    }
}
