/*
 * A multi-select list screen over entities of type T loaded through a CursorLoader. The caller
 * passes the current selection either as a JSON array of entities or as a list of integer ids. The
 * extra used picks the adapter factory and also the form in which the checked items are returned.
 * Tapping rows toggles their checks and refreshes the Save action; Save returns the checked items
 * with RESULT_OK, and Up returns RESULT_CANCELED, asking first if the selection changed.
 * Subclasses supply the loader, the cursor-to-entity conversion and an adapter factory.
 */
package builders.are.we.keyplanbase.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplanbase.model.AbstractModel;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;
import builders.are.we.waf.libraries.utils.ReflectionUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectEntitiesActivity<T extends AbstractModel> extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id shared by onCreateLoader, onLoadFinished and onLoaderReset; restarting this id
     * reloads the list.
     */
    protected static final int LOADER_ENTITIES = 1;
    public static final String INTENT_DATA_SELECTED_ENTITIES_JSON = "selectedEntitiesJson";
    public static final String INTENT_DATA_SELECTED_ENTITY_IDS = "selectedEntityIds";
    /**
     * Set by the first toggle and never cleared; decides whether Up asks for confirmation.
     */
    private boolean mSelectionChanged = false;
    private Menu mMenu;
    protected CheckableEntityListAdapter<T> mAdapter;
    protected Cursor mCursor;
    private Class<T> inferredClass;
    /**
     * True only when the selection arrived as ids; Save then answers with ids instead of JSON.
     */
    private boolean mEntitiesBasedOnPk = false;

    public Class<T> getGenericClass() throws ClassNotFoundException {
        if (inferredClass == null) {
            // Reads the concrete type argument the subclass gave for T and caches it, so Gson can
            // rebuild a list of T even though generics are erased at run time.
            inferredClass = (Class<T>) ReflectionUtils.getTypeArguments(AbstractSelectEntitiesActivity.class, getClass()).get(0);
        }
        return inferredClass;
    }

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);
        setContentView(getLayoutViewId());

        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.setupAddNewTaskFloatingButton();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<T> selectedEntities = null;

        // The JSON extra wins when both are present; with neither extra no adapter is created
        // here.
        if (getIntent().hasExtra(INTENT_DATA_SELECTED_ENTITIES_JSON)) {
            selectedEntities = getSelectedEntitiesFromIntent();
            mAdapter = this.createEntityListAdapter(this, selectedEntities);
        } else if (getIntent().hasExtra(INTENT_DATA_SELECTED_ENTITY_IDS)) {
            ArrayList<Integer> selectedEntityIds = getSelectedEntityIdsFromIntent();
            mAdapter = this.createEntityListAdapterByPks(this, selectedEntityIds);
            this.mEntitiesBasedOnPk = true;
        }

        // Each tap flips that row's check, marks the selection as changed and re-evaluates whether
        // Save is shown.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mAdapter.toggleChecked(position);
            mSelectionChanged = true;
            updateMenu();
        });

        listView.setAdapter(mAdapter);

        // Initialize the loader to load the list of entities using the cursor loader
        getLoaderManager().initLoader(LOADER_ENTITIES, null, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that updateMenu can run again later from list clicks.
        getMenuInflater().inflate(R.menu.select_tasks_activity_actions, menu);
        mMenu = menu;
        updateMenu();
        return super.onCreateOptionsMenu(menu);
    }

    private void updateMenu() {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                MenuItem item = mMenu.getItem(i);
                updateMenuItem(item);
            }
        }
    }

    private void updateMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Save is hidden only when at least one selection is required and none is checked;
                // example: with shouldSelectAtLeastOne true and 0 checked it is hidden, and with
                // it false Save is always visible.
                item.setVisible(!this.shouldSelectAtLeastOne() || mAdapter.getCheckedItems().size() > 0);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Confirmation is asked only if the user toggled something and at least one item
                // is still checked; clearing every check closes without asking.
                if (mSelectionChanged && mAdapter.getCheckedItems().size() > 0) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.task_details_close_edit)
                            .setPositiveButton(R.string.core_yes, (dialog, which) -> {
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            })
                            .setNegativeButton(R.string.core_no, null)
                            .show();
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
                return true;
            case R.id.action_save:
                Intent intent = new Intent();
                // The result uses the same extra key and format as the input, so a caller that
                // sent ids gets ids back and one that sent JSON gets JSON.
                if (this.mEntitiesBasedOnPk) {
                    intent.putExtra(INTENT_DATA_SELECTED_ENTITY_IDS, mAdapter.getCheckedItemIds());
                } else {
                    intent.putExtra(INTENT_DATA_SELECTED_ENTITIES_JSON, GsonBuilder.getGson().toJson(mAdapter.getCheckedItems()));
                }
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected List<T> getSelectedEntitiesFromIntent() {
        String selectedEntitiesJson = getIntent().getStringExtra(INTENT_DATA_SELECTED_ENTITIES_JSON);
        List<T> result = new ArrayList<>();
        if (selectedEntitiesJson != null) {
            try {
                Class<T> genericClass = getGenericClass();
                // The ArrayList<T> type token is built at run time from the resolved class because
                // Gson needs the element type to create instances of T.
                Type type = TypeToken.getParameterized(ArrayList.class, genericClass).getType();
                result = GsonBuilder.getGson().fromJson(selectedEntitiesJson, type);

            } catch (ClassNotFoundException e) {
                // If the class cannot be resolved, the empty list created above is returned.
                e.printStackTrace();
            }

        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    protected ArrayList<Integer> getSelectedEntityIdsFromIntent() {
        // Returns the list the caller put in the intent as it is.
        return getIntent().getIntegerArrayListExtra(INTENT_DATA_SELECTED_ENTITY_IDS);
    }

    protected CheckableEntityListAdapter<T> createEntityListAdapter(Context context, List<T> selectedModels) {
        // Hook for the JSON input mode; the default returns no adapter.
        return null;
    }

    /**
     * Hook for the id input mode; the default returns no adapter.
     */
    protected CheckableEntityListAdapter<T> createEntityListAdapterByPks(Context context, ArrayList<Integer> selectedModelIds) {
        return null;
    }

    protected abstract CursorLoader createLoader();

    protected abstract List<T> createMany(Cursor cursor);

    protected void resetCursor() {
        // Closes the stored cursor if it is still open and forgets it; a second call does nothing.
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = null;
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ENTITIES:
                return createLoader();
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ENTITIES:
                // The previous cursor is closed before the new one is stored, and the adapter gets
                // entities converted from the new cursor.
                resetCursor();
                mAdapter.setEntities(createMany(data));
                mCursor = data;
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case LOADER_ENTITIES:
                // The adapter is emptied before the cursor it was filled from is closed.
                mAdapter.setEntities(null);
                resetCursor();
        }
    }

    protected boolean shouldSelectAtLeastOne() {
        // Subclasses return false to allow saving an empty selection.
        return true;
    }

    protected int getAdapterResourceId() {
        return R.layout.item_selectable_entity;
    }

    protected int getLayoutViewId() {
        return R.layout.activity_select_entities;
    }
}
