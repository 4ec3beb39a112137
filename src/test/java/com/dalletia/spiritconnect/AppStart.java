package com.dalletia.spiritconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.dalletia.spiritconnect.page.LoginActivity;
import com.dalletia.spiritconnect.page.SplashActivity;

import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: starts the stand-in server, launches the app as Android would, runs it past the splash, follows each activity it
 * starts and saves every screen it reaches in target/screens/. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsOnSplashThenLogin() {
        Activity screen = AppDriver.launch();
        // The manifest's launcher entry must be the splash.
        assertEquals(SplashActivity.class, screen.getClass());
        AppDriver.savePng(screen, "1-splash");
        // The splash is 1, so the screen after it is saved as "2-LoginActivity" and so on.
        int n = 2;
        // Stops at the first screen that starts nothing within 5 s, so the last screen reached
        // must be login.
        for (Activity next; (next = AppDriver.follow(screen, 5000)) != null; n++) {
            screen = next;
            AppDriver.savePng(screen, n + "-" + screen.getClass().getSimpleName());
        }
        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.btn_sign_in));
    }
}
