package builders.are.we.keyplan;

import android.app.Activity;
import android.widget.EditText;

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
            logIn(host, System.getProperty("company", ""), System.getProperty("username"), System.getProperty("password", ""));
            print(host);
        }
        server.stop();
    }

    /** Types the credentials on the login screen on top and presses the sign-in button. */
    static void logIn(AppHost host, String company, String username, String password) {
        Activity login = host.top(LoginActivity.class);
        ((EditText) login.findViewById(R.id.companyNameEditText)).setText(company);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        host.settle();
    }

    private static void print(AppHost host) {
        System.out.println("== " + host.top().getClass().getSimpleName() + " ==");
        for (String text : host.screenTexts()) {
            System.out.println("  " + text);
        }
    }
}
