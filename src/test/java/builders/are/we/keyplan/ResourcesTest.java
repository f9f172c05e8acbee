/*
 * Inflates each layout file found in the source layout folder with the app theme. It then calls
 * the static inflate(LayoutInflater) of each class in the databinding source folder by reflection.
 * Every failure is collected so one run lists all the broken ones.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: every layout of src/main/res/layout inflates with the app theme, and every binding class binds its layout. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Wrapping the app in its theme lets the theme attributes used in layouts resolve during
     * inflation.
     */
    private final Context mContext = new ContextThemeWrapper(AppHost.app(), R.style.AppTheme);
    private final LayoutInflater mInflater = LayoutInflater.from(mContext);
    private final List<String> mFailures = new ArrayList<>();

    @Test
    public void everyLayoutInflatesAndEveryBindingBindsItsLayout() {
        // The folder paths are relative to the working directory, so the test has to run from the
        // module folder.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // Passing a parent with attachToRoot false lets layout params be built without
                // adding the view to the parent.
                mInflater.inflate(mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName()),
                        new FrameLayout(mContext), false);
            } catch (RuntimeException e) {
                mFailures.add(name + ": " + e);
            }
        }
        for (String file : new File("src/main/java/builders/are/we/keyplan/databinding").list()) {
            String name = file.replace(".java", "");
            try {
                Class.forName("builders.are.we.keyplan.databinding." + name)
                        .getMethod("inflate", LayoutInflater.class).invoke(null, mInflater);
            } catch (ReflectiveOperationException e) {
                // invoke wraps an exception thrown inside inflate, so its cause is reported
                // instead of the wrapper.
                mFailures.add(name + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // Comparing with an empty list makes a failing run print every collected entry.
        assertEquals(new ArrayList<String>(), mFailures);
    }
}
