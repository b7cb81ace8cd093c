package com.ug.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ug.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric's part: it is the host app (the project's manifest, resources and UGApplication), the
 * SDK server stand-in runs in-process. Starts the game, lets the main looper and the SDK's HTTP
 * threads run until the SDK has opened a screen, and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Intent start = new Intent().putExtra("appID", server.getAppId()).putExtra("appKey", server.getAppKey());
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, start).setup();
            Intent screen = null;
            for (long end = System.currentTimeMillis() + 15000; screen == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                screen = shadowOf(game.get()).getNextStartedActivity();
                Thread.sleep(10);
            }
            System.out.println("SDK screen in front: " + (screen == null ? "none" : screen.getComponent().getClassName()));
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
