/*
 * Lets the user pick several of their own uncompleted tasks on a separate selection screen, enter
 * one note, and mark all of the picked tasks complete in a single batch write to the content
 * provider. The selection travels as JSON in both directions: a tap on the tasks row serializes
 * mSelectedTasks into the intent, and onActivityResult parses the returned JSON back into
 * mSelectedTasks, after which updateUI shows the task names. The complete action first runs
 * validateForm, which requires a non-empty selection. It then builds one update operation per
 * task, applies them together, starts synchronization and closes the screen. A failed write offers
 * to retry the whole completion.
 */
package builders.are.we.keyplan.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.keyplanbase.activity.AbstractSelectEntitiesActivity;
import builders.are.we.keyplanbase.model.AbstractModel;
import builders.are.we.waf.GsonBuilder;

import java.util.ArrayList;

/**
 * Activity for completing multiple tasks at once.
 * Lets the user select the tasks, add completion notes and complete.
 */
public class CompleteBulkTasksActivity
    extends AbstractActivity
{
    /**
     * Screen name returned by getAnalyticsActivityName.
     */
    public static final String TRACK_SCREEN = "CompleteBulkTasks";

    /**
     * onActivityResult compares against this code to recognise the answer from the task selection
     * screen.
     */
    private static final int REQUEST_CODE_SELECT_TASKS = 21;

    /**
     * Tasks currently picked. This stays null until a selection result arrives, and it is read by
     * the selection intent, validation, completion, the close confirmation and the display.
     */
    private ArrayList<TmTask> mSelectedTasks;

    private EditText mCompleteNotesEditText;

    /**
     * validateForm fills this view when no task is picked, and resetErrors clears it.
     */
    private TextView mTasksErrorTextView;

    private TextView mTasksTextView;

    @Override
    protected void onCreateExtended( final Bundle savedInstanceState )
    {
        super.onCreateExtended( savedInstanceState );

        setContentView( R.layout.activity_complete_bulk_tasks );

        // Add a toolbar, aka the new and improved action bar
        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        // extra options for the action bar
        final ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setDisplayShowHomeEnabled( true );

            // cross icon for back
            actionBar.setHomeAsUpIndicator( R.drawable.ic_close_white_24dp );
        }

        mTasksErrorTextView = findViewById( R.id.tasksErrorTextView );
        mTasksTextView = findViewById( R.id.tasksTextView );

        final TableRow taskRow = findViewById( R.id.tasksTableRow );
        // When nothing has been picked yet, the JSON extra is sent as null instead of an empty
        // list.
        taskRow.setOnClickListener( ( v ) -> {
            Intent intent = new Intent( CompleteBulkTasksActivity.this, SelectOwnUncompletedTasksActivity.class );

            // Pass the current selection of tasks
            intent.putExtra( AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON, mSelectedTasks != null ? GsonBuilder
                .getGson().toJson( mSelectedTasks ) : null );

            startActivityForResult( intent, REQUEST_CODE_SELECT_TASKS );
        } );

        mCompleteNotesEditText = findViewById( R.id.completeNotesEditText );

        // Starts the screen with the tasks error cleared, before any validation has run.
        resetErrors();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshing here redraws the selection whenever the screen comes back to the front.
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu( final Menu menu )
    {
        getMenuInflater().inflate( R.menu.complete_bulk_tasks_activity_actions, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so
        // long as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        if ( id == android.R.id.home )
        {
            // Closing with tasks picked asks for confirmation first, because the selection would
            // be lost. With no selection the screen closes at once.
            if ( mSelectedTasks != null && mSelectedTasks.size() > 0 )
            {
                new AlertDialog.Builder( this )
                    .setMessage( R.string.task_details_close_edit )
                    .setPositiveButton( R.string.core_yes, ( dialog, which ) -> finish() )
                    .setNegativeButton( R.string.core_no, null )
                    .show();
            } else
            {
                finish();
            }

            return true;
        }

        if ( id == R.id.action_do_complete_tasks )
        {
            doCompleteTasks();
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    protected void doCompleteTasks()
    {
        // Check if the form is valid
        if ( validateForm() )
        {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            for (TmTask task : mSelectedTasks)
            {
                // The note is read from the same field for each task, so every task gets identical
                // text.
                task.complete( mCompleteNotesEditText.getText().toString() );
                operations.add( task.newUpdateOperation() );
            }

            try
            {
                // applyBatch sends all the updates in one call. Synchronization starts and the
                // screen closes only if that call returns without throwing.
                getContentResolver().applyBatch( WabApplication.getContentProviderAuthority(), operations );
                getWabApplication().startSynchronizationService();

                finish();
            }
            catch ( Exception e )
            {
                // The error is reported and the user may retry. Choosing yes runs doCompleteTasks
                // again, which validates again and calls complete once more on the same task
                // objects.
                WabApplication.captureException( e );
                new AlertDialog.Builder(CompleteBulkTasksActivity.this)
                    .setMessage(R.string.core_data_saved_failed)
                    .setPositiveButton(R.string.core_yes, ( dialog, which ) -> doCompleteTasks())
                    .setNegativeButton(R.string.core_no, null)
                    .show();
            }
        }
    }

    protected void resetErrors()
    {
        resetError( mTasksErrorTextView );
    }

    protected boolean validateForm()
    {
        boolean valid = true;

        // Clearing first means a form that has become valid drops its earlier error message.
        resetErrors();

        if ( mSelectedTasks == null || mSelectedTasks.size() == 0 )
        {
            valid = false;
            setError( mTasksErrorTextView, getString( R.string.error_field_required ) );
        }

        return valid;
    }

    protected void updateUI()
    {
        // When called from another thread, schedule the update on the UI thread instead
        if ( Thread.currentThread() != Looper.getMainLooper().getThread() )
        {
            runOnUiThread( this::updateUI );
            return;
        }

        if ( mSelectedTasks != null && mSelectedTasks.size() > 0 )
        {
            // Example: two tasks whose string forms are "A" and "B" are shown as "A, B".
            mTasksTextView.setText( TextUtils.join( ", ", AbstractModel.modelToStringArray( mSelectedTasks ) ) );
        } else
        {
            mTasksTextView.setText( "" );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if ( requestCode == REQUEST_CODE_SELECT_TASKS )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                // A null JSON extra becomes an empty selection. An empty parsed list leaves any
                // shown error in place, because the error is reset only when at least one task was
                // returned.
                String tasksJson = data.getStringExtra( AbstractSelectEntitiesActivity.INTENT_DATA_SELECTED_ENTITIES_JSON );
                if ( tasksJson != null )
                {
                    mSelectedTasks = TmTask.createMany( tasksJson );
                    if ( mSelectedTasks.size() > 0)
                    {
                        resetError( mTasksErrorTextView );
                    }
                } else
                {
                    mSelectedTasks = new ArrayList<>();
                }
            }
        }

        // updateUI runs for every result, including other request codes and cancelled selections;
        // in those cases it just redraws the current state.
        updateUI();
    }

    @Override
    protected String getAnalyticsActivityName()
    {
        return TRACK_SCREEN;
    }
}
