package it.quaterex.tvshowsmanager;

import backend.BackendServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host: the back end stand-in on a free port, then
 * Activity_main; writes target/screen.png and prints the screen shown. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The back end goes up before the app, so the requests the app sends while starting find
        // it listening.
        BackendServer server = AppDriver.startBackend();
        System.out.println("Back end: " + server.url());
        Activity_main activity = AppDriver.startApp();
        // Lets the start settle before the screen is captured.
        AppDriver.idle(1000);
        AppDriver.screenshot(activity, new File("target/screen.png"));
        System.out.println("Schermata: " + AppDriver.current(activity).getClass().getSimpleName()
                + " (target/screen.png)");
        server.stop();
    }
}
