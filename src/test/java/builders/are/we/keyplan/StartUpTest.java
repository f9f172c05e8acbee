package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.stubserver.StubServer;
import builders.are.we.keyplanbase.activity.LoginActivity;

/** J1 and J2: start-up from the launcher, login and the first synchronization. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StubServer mServer;
    private AppHost mHost;

    @Before
    public void setUp() {
        mServer = AppHost.startServer();
        mHost = new AppHost();
    }

    @Test
    public void loginWithGoodCredentialsSyncsAndReachesTheMainScreen() {
        mHost.launch();
        mHost.top(LoginActivity.class);
        mHost.logIn("demo", "manager", "secret");

        mHost.top(MainActivity.class);
        assertEquals(mServer.getStore().getTasks().size(), count(WabContentProviderInfo.CONTENT_URI_TM_TASK));
        assertTrue(Preferences.getApiToken(AppHost.app()).length() > 0);
        assertEquals(1, Preferences.getUserId(AppHost.app()));
    }

    private static int count(android.net.Uri uri) {
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
