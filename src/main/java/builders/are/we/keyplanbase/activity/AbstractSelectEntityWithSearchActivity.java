/*
 * Turns the multi-select screen into a single choice with live search. A tap returns the tapped
 * entity as JSON under its own extra and finishes at once. The search field is expanded as soon as
 * the menu is built, every text change restarts the entity loader with the new query, and
 * collapsing the search cancels the screen. An optional extra button returns RESULT_OK with no
 * entity, so the caller can clear its current choice.
 */
package builders.are.we.keyplanbase.activity;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import builders.are.we.keyplan.GsonBuilder;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.AbstractModel;

public abstract class AbstractSelectEntityWithSearchActivity<T extends AbstractModel> extends AbstractSelectEntitiesActivity<T> implements SearchView.OnQueryTextListener {

    public static final String INTENT_DATA_SELECTED_ENTITY_JSON = "selectedEntityJson";
    private String mSearchQuery;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        super.onCreateExtended(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Replaces the toggling listener installed by super, because a ListView keeps only one
        // item-click listener.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(INTENT_DATA_SELECTED_ENTITY_JSON, GsonBuilder.getGson().toJson(mAdapter.getItem(position)));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_entities_with_search_actions, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // Without a search item in the inflated menu, the rest of the search setup is skipped.
        if (searchItem == null) {
            return true;
        }

        SearchView searchView = (SearchView) searchItem.getActionView();
        // Extra buttons are added before the bar is adjusted, so they end up after the field's own
        // children.
        this.addButtons(searchView);

        //Change position of cancel icon
        LinearLayout searchBar = (LinearLayout) searchView.getChildAt(0);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);

        searchView.setQueryHint(getString(getSearchHintStringResource()));

        // Removing the left margin of the edit frame lets the text start flush with the bar.
        LinearLayout searchFrame = searchView.findViewById(builders.are.we.waf.R.id.search_edit_frame);
        if (searchFrame != null) {
            ((LinearLayout.LayoutParams) searchFrame.getLayoutParams()).leftMargin = 0;
        }

        searchView.setOnQueryTextListener(this);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            // Called when SearchView collapses
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search, for example with the toolbar's back arrow, ends the
                // screen as cancelled.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Expands the search item at once, so the field is already open when the screen appears.
        menu.performIdentifierAction(R.id.search, 0);

        return true;
    }

    protected void addButtons(SearchView searchView) {
        if (this.allowResetOfItem()) {
            this.addButton(searchView, R.drawable.ic_delete_sweep_black_24dp, view -> {
                // The reset button answers RESULT_OK with an empty intent: callers see success but
                // no selected-entity extra.
                setResult(RESULT_OK, new Intent());
                finish();
            });
        }
    }

    protected AppCompatImageButton addButton(SearchView searchView, @DrawableRes int iconResId, View.OnClickListener onClickListener) {
        // The themed wrapper gives the button the toolbar button style, and the borderless
        // selectable background resolved from the theme gives its touch feedback. The button is
        // square, sized from a dimension, and appended after the existing children of the search
        // bar.
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.toolbar_image_button_white_hightlight);
        AppCompatImageButton button = new AppCompatImageButton(context, null, R.style.toolbar_image_button_white_hightlight);
        button.setImageResource(iconResId);
        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        button.setBackgroundResource(outValue.resourceId);
        button.setOnClickListener(onClickListener);
        int size = this.getResources().getDimensionPixelSize(R.dimen.toolbar_button_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.toolbar_button_left_margin);
        LinearLayout searchBar = (LinearLayout) searchView.getChildAt(0);
        searchBar.addView(button, layoutParams);

        return button;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is stored before the restart, because the restarted loader comes from
        // createLoader(), which reads mSearchQuery.
        mSearchQuery = newText;
        getLoaderManager().restartLoader(LOADER_ENTITIES, null, this);
        return true;
    }

    protected Cursor getMergedCursorWithEmptyState(Cursor regularCursor) {
        // Prepends one synthetic row with _id -1 and the localized 'all' label; example: with
        // three regular rows the merged cursor has four, the synthetic one at position 0.
        MatrixCursor emptyStateCursor = new MatrixCursor(new String[]{BaseColumns._ID, "name"});
        emptyStateCursor.addRow(new String[]{"-1", this.getString(R.string.object_overview_all)});

        return new MergeCursor(new Cursor[]{emptyStateCursor, regularCursor});
    }


    protected abstract CursorLoader createLoader(String searchQuery);

    @Override
    protected final CursorLoader createLoader() {
        // Routes the base class's loader request to the query-aware version; the query stays null
        // until the user first types.
        return createLoader(mSearchQuery);
    }

    protected int getSearchHintStringResource() {
        return R.string.object_search_hint;
    }

    protected boolean allowResetOfItem() {
        return true;
    }

    @Override
    protected boolean shouldSelectAtLeastOne() {
        // Keeps the base class's answer: Save stays hidden while nothing is checked.
        return true;
    }
}
