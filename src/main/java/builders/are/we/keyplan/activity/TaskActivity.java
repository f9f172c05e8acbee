/*
 * Shows one task, with its id, photo permission, filter and entry context read from the launching
 * intent. It builds an action bar subtitle from those contexts and hosts a details fragment in the
 * container. When setTask receives a loaded task, it updates the title, the "new" indicator and
 * the options menu. Menu actions go to a TaskActionHandler, and the fragment is refreshed only
 * when an action reports a change. Picked photos are attached to the current task id and
 * synchronization is started. While the id is negative, the activity listens for the broadcast
 * that maps it to a server id.
 */
package builders.are.we.keyplan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.TaskActionHandler;
import builders.are.we.keyplan.enums.EntryContext;
import builders.are.we.keyplan.enums.FilterType;
import builders.are.we.keyplan.fragment.TaskDetailsFragment;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplanbase.ConstantsBase;
import builders.are.we.keyplanbase.activity.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskActivity extends AbstractActivity {

    private static final String TAG = TaskActivity.class.getSimpleName();
    /**
     * Screen name returned by getAnalyticsActivityName.
     */
    public static final String TRACK_SCREEN = "Task";

    /**
     * Is -1 when the intent has no id. A negative id makes addBroadcastActions listen for the
     * server assignment, and onBroadcastActionReceived then replaces it with the server id.
     */
    private Integer mTaskId;
    private ImageView mIsDirtyImageView;
    private FilterType mFilterType;
    private EntryContext mEntryContext;
    private TaskDetailsFragment mTaskDetailsFragment;
    /**
     * Stays null until setTask is called, and updateMenu skips all menu work while it is null.
     */
    private TmTask mTask;
    /**
     * Set in onCreateOptionsMenu. The menu and the task can arrive in either order, and whichever
     * comes second triggers the menu update.
     */
    private Menu mMenu;
    private boolean mCurrentUserAllowedToAddRemovePhoto;

    private TaskActionHandler mTaskActionHandler;

    @Override
    protected void onCreateExtended(final Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);

        setContentView(R.layout.activity_task);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTaskId = getIntent().getIntExtra(Constants.INTENT_DATA.TASK_ID, -1);
        mCurrentUserAllowedToAddRemovePhoto = getIntent().getBooleanExtra(Constants.INTENT_DATA.TASK_CURRENT_USER_ALLOWED_TO_ADD_REMOVE_PHOTO, false);
        mFilterType = (FilterType) getIntent().getSerializableExtra(Constants.INTENT_DATA.FILTER_TYPE);
        mEntryContext = (EntryContext) getIntent().getSerializableExtra(Constants.INTENT_DATA.ENTRY_CONTEXT);
        final FilterType parentFilterType = (FilterType) getIntent().getSerializableExtra(Constants.INTENT_DATA.PARENT_FILTER_TYPE);
        mIsDirtyImageView = findViewById(R.id.isDirtyImageView);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            Log.d(TAG, String.format("activity started: %d %s %s", mTaskId, mFilterType.toString(),
                    mEntryContext.toString()));

            final List<CharSequence> titles = new ArrayList<>();
            // The history label is only added when this filter differs from the parent's. With
            // both set to HISTORY, nothing is added here.
            if (parentFilterType != mFilterType) {
                switch (mFilterType) {
                    case HISTORY:
                        titles.add(getString(R.string.tasks_history));
                        break;
                }
            }

            switch (mEntryContext) {
                case TODAY:
                    // The MY_OBJECTS filter swaps the task labels for object overview labels, in
                    // this case and in LATER.
                    titles.add(getString(mFilterType == FilterType.MY_OBJECTS ? R.string.object_overview_rentable : R.string.my_tasks_today));
                    break;
                case LATER:
                    titles.add(getString(mFilterType == FilterType.MY_OBJECTS ? R.string.object_overview_all : R.string.my_tasks_later));
                    break;
                case ASSIGN:
                    titles.add(getString(R.string.my_tasks_to_assign));
                    break;
            }

            switch (parentFilterType) {
                case DEPARTMENT:
                    titles.add(getString(R.string.menu_department_tasks));
                    break;
                case MY_OBJECTS:
                    titles.add(getString(R.string.menu_object_overview));
                    break;
                case TODO:
                    titles.add(getString(R.string.menu_my_tasks));
                    break;
            }
            
            actionBar.setSubtitle(TextUtils.join(" - ", titles));
        }

        // Menu actions are delegated to this handler in onMenuItemClicked, together with the
        // current user from the application.
        mTaskActionHandler = new TaskActionHandler(this, getWabApplication().getMe(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // onResume runs on every return to the screen. The tag lookup keeps a single details
        // fragment in the container, also the one restored after a recreation.
        mTaskDetailsFragment = (TaskDetailsFragment) supportFragmentManager.findFragmentByTag("TaskDetailsFragment");
        if (mTaskDetailsFragment == null) {
            // The new fragment gets the id, filter, context and photo permission read in
            // onCreateExtended.
            mTaskDetailsFragment = TaskDetailsFragment.newInstance(mTaskId, mFilterType, mEntryContext, mCurrentUserAllowedToAddRemovePhoto);

            final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.container, mTaskDetailsFragment, "TaskDetailsFragment");
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.task_activity_actions, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);
        mMenu = menu;

        // Covers the case where setTask ran before the menu existed.
        updateMenu();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == android.R.id.home) {
            // The Up arrow finishes this activity instead of navigating to a parent.
            finish();

            consumed = true;
        } else {
            consumed = onMenuItemClicked(item);

            if (!consumed) {
                // Items the handler does not support fall back to the superclass.
                consumed = super.onOptionsItemSelected(item);
            }
        }

        return consumed;
    }

    private void updateMenu() {
        if (mTask != null
                && mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                updateMenuItem(mMenu.getItem(i));
            }
        }
    }

    private boolean onMenuItemClicked(final MenuItem menuItem) {
        // Without camera permission, the add-photo click asks for it and replays the same click
        // once it is granted.
        if (menuItem.getItemId() == R.id.action_add_photo
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            checkOrAskCameraPermission(new SimpleGrantedPermissionGrantedCallback() {
                @Override
                public void granted() {
                    onMenuItemClicked(menuItem);
                }
            });

            // The click counts as consumed while the permission request is pending.
            return true;
        }

        try {
            // handleMenuAction returns whether the task changed, so the fragment reloads only
            // then.
            final boolean updated = mTaskActionHandler.handleMenuAction(mTask, menuItem);

            if (mTaskDetailsFragment != null
                    && updated) {
                mTaskDetailsFragment.onRefresh();
            }

            return true;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    private void updateMenuItem(final MenuItem item) {
        if (mTask != null) {
            // Visibility and state of each item are decided by the task for the current user.
            mTask.updateMenuItem(this, item, getWabApplication().getMe());
        } else {
            item.setVisible(false);
        }
    }

    public void setTask(final TmTask task) {
        mTask = task;

        // The indicator is visible only for a new task and hidden when the task is null.
        mIsDirtyImageView.setVisibility(mTask != null && mTask.getIsNew() ? View.VISIBLE : View.GONE);

        if (mTask != null) {
            setTitle(task.getTitle());
        } else {
            setTitle("");
        }

        updateMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PICK_IMAGE results are handled. On RESULT_OK, the photo is attached to mTaskId,
        // which may already be the server id, and a sync starts. Other result codes are only
        // logged or ignored.
        if (requestCode == ConstantsBase.REQUEST_CODES.PICK_IMAGE){
            Log.d(TAG, "onActivityResult: CAMERA_REQUEST");
            if (resultCode == RESULT_OK){
                Log.d(TAG, "onActivityResult: RESULT_OK");
                TmPhoto.handleAddPhoto(data, this, mTaskId);
                getWabApplication().startSynchronizationService(true);
            } else if (resultCode == RESULT_CANCELED){
                Log.d(TAG, "onActivityResult: RESULT_CANCELED");
            }
        }
    }

    @Override
    protected void addBroadcastActions(final IntentFilter filter) {
        super.addBroadcastActions(filter);

        if (mTaskId < 0) {
            addBroadcastActionIfNotExists(filter, Constants.BROADCASTS.TASK_ADDED_TO_SERVER);
        }
    }

    @Override
    protected void onBroadcastActionReceived(final String action, final Context context, final Intent intent) {
        super.onBroadcastActionReceived(action, context, intent);

        if (action.equals(Constants.BROADCASTS.TASK_ADDED_TO_SERVER)) {
            // The extra maps earlier task ids to server ids. A null lookup means this task was not
            // in the batch.
            final Integer serverId = ((HashMap<Integer, Integer>) intent.getSerializableExtra(Constants.BROADCASTS.EXTRA.TASKS_ADDED)).get(mTaskId);
            if (serverId != null) {
                mTaskId = serverId;
                // The fragment is told the new id as well, so its later loads use the server id.
                mTaskDetailsFragment.updateTaskId(serverId);
            }
        }
    }

    @Override
    protected String getAnalyticsActivityName() {
        return TRACK_SCREEN;
    }
}
