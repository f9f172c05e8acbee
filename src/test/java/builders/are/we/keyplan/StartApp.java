package builders.are.we.keyplan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import builders.are.we.keyplan.stubserver.StubServer;
import builders.are.we.keyplanbase.activity.LoginActivity;

/**
 * The README start: the stand-in server on this machine and the app from its launcher, under
 * Robolectric. With -Dcompany, -Dusername and -Dpassword it types them on the login screen.
 * It prints what each reached screen shows. Surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer server = AppHost.startServer();
        System.out.println("Stand-in server: " + server.getUrl());
        AppHost host = new AppHost();
        Activity screen = host.launch();
        print(host);
        if (screen instanceof LoginActivity && System.getProperty("username") != null) {
            host.logIn(System.getProperty("company", ""), System.getProperty("username"), System.getProperty("password", ""));
            print(host);
        }
        server.stop();
    }

    private static void print(AppHost host) {
        System.out.println("== " + host.top().getClass().getSimpleName() + " ==");
        for (String text : host.screenTexts()) {
            System.out.println("  " + text);
        }
    }
}
