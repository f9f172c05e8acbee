/*
 * Hosts an ObjectDetailsFragment for one object, using intent extras for the object id, object
 * name, filter type and entry context. The entry context and filter type choose the action bar
 * title and subtitle. The object id and filter also feed startNewTaskActivity for the add-task
 * button. Task clicks inside the fragment come back through the listener interface and open
 * TaskActivity with the filters, the context, the task id and whether the current user may add
 * photos.
 */
package builders.are.we.keyplan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.fragment.ObjectDetailsFragment;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplanbase.activity.AbstractActivity;

/**
 * Shows the details of an object in an ObjectDetailsFragment.
 */
public class ObjectActivity
    extends AbstractActivity
    implements ObjectDetailsFragment.OnObjectDetailsFragmentInteractionListener
{
    public static final String TRACK_SCREEN = "Bungalow";
    private static final String TAG = "ObjectActivity";

    /**
     * Holds -1 when the intent carries no object id. startNewTaskActivity reuses it later.
     */
    private int mObjectId;
    /**
     * This screen's own filter. openTaskActivity forwards it as the parent filter.
     */
    private FilterType mFilterType;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState)
    {
        super.onCreateExtended(savedInstanceState);

        setContentView(R.layout.activity_object);

        // Add a toolbar, aka the new and improved action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAddNewTaskFloatingButton();

        // extra options for the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        String objectName;
        mObjectId = getIntent().getIntExtra(Constants.INTENT_DATA.OBJECT_ID, -1);
        objectName = getIntent().getStringExtra(Constants.INTENT_DATA.OBJECT_NAME);
        mFilterType = (FilterType) getIntent().getSerializableExtra(Constants.INTENT_DATA.FILTER_TYPE);
        EntryContext entryContext = (EntryContext) getIntent().getSerializableExtra(
            Constants.INTENT_DATA.ENTRY_CONTEXT);

        Log.d(TAG, String.format("activity started: %d %s %s", mObjectId, mFilterType.toString(), entryContext.toString
            ()));

        String title = "";
        // The title depends on where the screen was entered from. Under MY_OBJECTS, TODAY shows
        // the rentable overview text and LATER shows the object's own name. Any context not listed
        // leaves the title empty.
        switch (entryContext)
        {
            case TODAY:
                title = (mFilterType == FilterType.MY_OBJECTS) ?
                    getString(R.string.object_overview_rentable) :
                    getString(R.string.my_tasks_today);
                break;
            case LATER:
                title = (mFilterType == FilterType.MY_OBJECTS) ? objectName : getString(R.string.my_tasks_later);
                break;
            case ASSIGN:
                title = getString(R.string.my_tasks_to_assign);
                break;
        }

        String subTitle = "";
        // The subtitle names the list the user came from. Filters other than these three leave it
        // empty.
        switch (mFilterType)
        {
            case TODO:
                subTitle = getString(R.string.menu_my_tasks);
                break;

            case DEPARTMENT:
                subTitle = getString(R.string.menu_department_tasks);
                break;

            case MY_OBJECTS:
                subTitle = getString(R.string.menu_object_overview);
                break;
        }

        if (actionBar != null)
        {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up by the same tag it is added with. When the activity is
        // recreated, the fragment manager restores the existing fragment, so this check keeps a
        // second copy from being stacked in the container.
        ObjectDetailsFragment fragment = (ObjectDetailsFragment) fm.findFragmentByTag("ObjectDetailsFragment");

        // Only add the fragment if it doesn't exist yet
        if (fragment == null)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(
                R.id.container,
                ObjectDetailsFragment.newInstance(
                    mObjectId,
                    mFilterType,
                    entryContext
                ),
                "ObjectDetailsFragment"
            );
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so
        // long as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Start a new TaskActivity
     */
    @Override
    protected void startNewTaskActivity()
    {
        // Passes this screen's object id and filter type to the base class's overload.
        startNewTaskActivity( mObjectId, mFilterType );
    }

    /**
     * Handle a click on a task in the object details
     *
     * @param object         The object the task belongs to
     * @param task           The task that was clicked
     * @param currentFilter The filter that is currently used
     * @param entryContext   The context the task was opened from
     */
    @Override
    public void onObjectDetailsTaskClicked(PmObject object, TmTask task, FilterType currentFilter, EntryContext entryContext)
    {
        Log.d(TAG, String.format("onObjectDetailsTaskClicked: %s %s %s %s", object, task, currentFilter, entryContext));
        // The object argument is only logged. Opening the task uses only the task, the filter and
        // the context.
        openTaskActivity(task, currentFilter, entryContext);
    }

    /**
     * Open a TaskActivity for a specific task
     */
    protected void openTaskActivity(TmTask task, FilterType filterType, EntryContext entryContext)
    {
        if (task != null)
        {
            Intent intent = new Intent(this, TaskActivity.class);

            // This screen's filter goes as the parent filter, and the filterType argument from the
            // fragment goes as the task's own filter. Each extra that is null is left out of the
            // intent.
            if (mFilterType != null)
            {
                intent.putExtra(Constants.INTENT_DATA.PARENT_FILTER_TYPE, mFilterType);
            }
            if (filterType != null)
            {
                intent.putExtra(Constants.INTENT_DATA.FILTER_TYPE, filterType);
            }
            if (entryContext != null)
            {
                intent.putExtra(Constants.INTENT_DATA.ENTRY_CONTEXT, entryContext);
            }

            intent.putExtra(Constants.INTENT_DATA.TASK_ID, task.getTmTaskId());

            // The photo permission is false when no current user is known. Otherwise the task
            // decides through isAllowedToAddPhoto.
            User user = getWabApplication().getMe();
            intent.putExtra(
                Constants.INTENT_DATA.TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO,
                user != null && task.isAllowedToAddPhoto( user )
            );

            startActivity(intent);
        }
    }


    @Override
    protected String getAnalyticsActivityName()
    {
        return TRACK_SCREEN;
    }
}
