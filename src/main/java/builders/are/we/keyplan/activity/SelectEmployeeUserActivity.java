/*
 * Lists users from one department for single selection, with a search box. The base selection
 * class drives loading: it calls createLoader with the search text, turns the returned cursor into
 * User models through createMany, and shows them with EmployeeUserListAdapter using the
 * selectable-user item layout.
 */
package builders.are.we.keyplan.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.SearchView;

import builders.are.we.keyplan.Constants;
import builders.are.we.keyplan.R;
import builders.are.we.keyplan.adapter.EmployeeUserListAdapter;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.User;
import builders.are.we.keyplan.query.UserQuery;
import builders.are.we.keyplanbase.activity.AbstractSelectEntityWithSearchActivity;
import builders.are.we.waf.adapter.CheckableEntityListAdapter;

import java.util.List;

/**
 * Activity for selecting an employee user, filtered by department.
 */
public class SelectEmployeeUserActivity extends AbstractSelectEntityWithSearchActivity<User> implements SearchView.OnQueryTextListener {

    public static final String TRACK_SCREEN = "SelectEmployeeUser";

    /**
     * Department filter for every loader. It holds 0 when the intent carries no department id.
     */
    private Integer mDepartmentId;

    @Override
    protected void onCreateExtended(Bundle savedInstanceState) {
        // Read before super.onCreateExtended, so the id is already set if the base class builds a
        // loader during creation.
        mDepartmentId = getIntent().getIntExtra(Constants.INTENT_DATA.DEPARTMENT_ID, 0);
        super.onCreateExtended(savedInstanceState);
    }

    @Override
    protected CheckableEntityListAdapter<User> createEntityListAdapter(Context context, List<User> models) {
        return new EmployeeUserListAdapter(context, getAdapterResourceId(), models);
    }

    @Override
    protected List<User> createMany(Cursor cursor) {
        return User.createMany(cursor, false);
    }

    @Override
    protected CursorLoader createLoader(String searchQuery) {
        // Each search builds a fresh query and loader: users matching the search text within the
        // department, sorted by full name in ascending order.
        UserQuery query = new UserQuery("EMPLOYEE USER SELECT");
        query.filterBySearchQuery(searchQuery);
        query.filterByDepartment(mDepartmentId);

        return new CursorLoader(
                this,
                WabContentProviderInfo.CONTENT_URI_USER,
                null,
                query.build(),
                null,
                "User.full_name ASC"
        );
    }

    @Override
    protected int getAdapterResourceId() {
        return R.layout.item_selectable_user;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_select_employee_user;
    }

    @Override
    protected int getSearchHintStringResource() {
        return R.string.employee_search_hint;
    }
}
