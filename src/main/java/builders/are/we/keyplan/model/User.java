/*
 * Builds a user from a database cursor or from JSON, adding location, employee, department and
 * visibility data from extra prefixed columns to the base user. fillBy turns comma-separated id
 * columns into int arrays and falls back from the filtered location list to the full one.
 * getFullName builds and caches the display name that toString returns. Manager status and
 * department checks come from the managed department array. equals and hashCode combine a Gson
 * serialisation of the whole object with checks on the same id fields and arrays.
 */
package builders.are.we.keyplan.model;

import android.database.Cursor;
import android.text.TextUtils;

import builders.are.we.keyplan.model.base.BaseUser;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.libraries.utils.ArrayUtils;
import builders.are.we.waf.model.MeInterface;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class User extends BaseUser implements MeInterface {

    private int[] mAllPmLocationIds;
    /**
     * Location ids actually applied; fillBy points this at mAllPmLocationIds (the same array, not
     * a copy) when it is still null or empty after reading its own column.
     */
    private int[] mFilteredPmLocationIds;
    private Integer mRmEmployeeId;
    private int[] mDepartmentIds;
    private int[] mManagedDepartmentIds;
    private String[] mDepartmentTitles;
    private Integer mPmLocationId;
    /**
     * Boxed flag; fillBy always sets it to true or false, but a user from createOne holds whatever
     * Gson read, which may be null.
     */
    private Boolean mIsMyObjectsInAppVisible;

    public User(Cursor cursor) {
        super(cursor);
    }

    public User(Cursor cursor, String prefix) {
        super(cursor, prefix);
    }

    public User(Cursor cursor, String prefix, Integer rmEmployeeId) {
        super(cursor, prefix);
        // Assigned after the base constructor returns, so the passed value replaces whatever the
        // field held at that point.
        mRmEmployeeId = rmEmployeeId;
    }

    public static User createOne(String jsonData) {
        Type userType = new TypeToken<User>() {
        }.getType();
        // Gson sets the fields straight from the JSON and fillBy never runs, so the
        // filtered-location fallback and the visibility default are not applied here.
        return GsonBuilder.getGson().fromJson(jsonData, userType);
    }

    /**
     * Fills the object by cursor and column prefix
     *
     * @param cursor    Loaded cursor
     * @param prefix String put before each column name
     */
    @Override
    protected void fillBy(Cursor cursor, String prefix) {
        // Base columns are read first; each block below reads its column only when getColumnIndex
        // gives an index above zero, so an absent column (index -1) leaves its field unchanged.
        super.fillBy(cursor, prefix);

        // local variables to assign the values
        int keyIndex;

        // fill the pm location ids array from loaded cursor
        keyIndex = cursor.getColumnIndex(prefix + "AllPmLocationIds");
        if (keyIndex > 0)
            mAllPmLocationIds = ArrayUtils.commaSeparatedIdsToArray(cursor.getString(keyIndex));

        // fill the filtered pm location ids array from loaded cursor
        keyIndex = cursor.getColumnIndex(prefix + "FilteredPmLocationIds");
        if (keyIndex > 0)
            mFilteredPmLocationIds = ArrayUtils.commaSeparatedIdsToArray(cursor.getString(keyIndex));
        // Must follow the full-list read so the fallback has data; e.g. if the filtered column
        // gives no ids and the full list is {3, 5}, both fields share that two-element array and
        // both counts return 2.
        if (mFilteredPmLocationIds == null || mFilteredPmLocationIds.length == 0)
            mFilteredPmLocationIds = mAllPmLocationIds;

        // fill the rm employee id from loaded cursor
        keyIndex = cursor.getColumnIndex(prefix + "RmEmployeeId");
        if (keyIndex > 0)
            mRmEmployeeId = cursor.getInt(keyIndex);

        keyIndex = cursor.getColumnIndex(prefix + "DepartmentIds");
        if (keyIndex > 0)
            mDepartmentIds = ArrayUtils.commaSeparatedIdsToArray(cursor.getString(keyIndex));

        keyIndex = cursor.getColumnIndex(prefix + "ManagedDepartmentIds");
        if (keyIndex > 0)
            mManagedDepartmentIds = ArrayUtils.commaSeparatedIdsToArray(cursor.getString(keyIndex));

        keyIndex = cursor.getColumnIndex(prefix + "DepartmentTitles");
        if (keyIndex > 0) {
            String departmentTitles = cursor.getString(keyIndex);
            // A NULL column becomes an empty array rather than null.
            mDepartmentTitles = (departmentTitles != null) ? TextUtils.split(departmentTitles, ",") : new String[0];

            // Natural String order, so getDisplayDepartments lists titles alphabetically; e.g.
            // "Sales,Admin" becomes {"Admin", "Sales"} and displays as "Admin, Sales".
            Arrays.sort(mDepartmentTitles);
        }

        keyIndex = cursor.getColumnIndex(prefix + "PmLocationId");
        if (keyIndex > 0) {
            mPmLocationId = cursor.getInt(keyIndex);
        }
        keyIndex = cursor.getColumnIndex(prefix + "isMyObjectsInAppVisible");
        if (keyIndex > 0) {
            // Only the stored value 1 counts as visible; any other number gives false, and a
            // missing column gives false in the else branch.
            mIsMyObjectsInAppVisible = (cursor.getInt(keyIndex) == 1);
        } else {
            mIsMyObjectsInAppVisible = false;
        }
    }

    /**
     * Gets the full name of the user
     *
     * @return String containing the full display name
     */
    @Override
    public String getFullName() {
        // full name is not filled yet
        if (mFullName == null || mFullName.length() == 0) {
            // initialize list of names
            ArrayList<String> names = new ArrayList<>();

            // add first name to list of names
            if (getName() != null && getName().length() > 0)
                names.add(getName());

            // add middle name to list of names
            if (getMiddle() != null && getMiddle().length() > 0)
                names.add(getMiddle());

            // add last name to list of names
            if (getLastname() != null && getLastname().length() > 0)
                names.add(getLastname());

            // join list of names together, fall back to the username
            mFullName = (names.size() > 0) ? TextUtils.join(" ", names) : getUsername();
        }

        // return full name
        return mFullName;
    }

    @Override
    public int getId() {
        return getUserId();
    }

    /**
     * Returns display name
     *
     * @return String containing user display name
     */
    @Override
    public String toString() {
        return getFullName();
    }

    public Integer getPmLocationId() {
        return mPmLocationId;
    }

    public Integer getRmEmployeeId() {
        return mRmEmployeeId;
    }

    public boolean isManager() {
        // Derived rather than stored: a null or empty managed-department array means not a
        // manager.
        return mManagedDepartmentIds != null && mManagedDepartmentIds.length > 0;
    }

    public int[] getDepartmentIds() {
        return mDepartmentIds;
    }

    public int[] getManagedDepartmentIds() {
        return mManagedDepartmentIds;
    }

    public String getDisplayDepartments() {
        return TextUtils.join(", ", mDepartmentTitles);
    }

    public boolean isManagerOfDepartment(int departmentId) {
        return ArrayUtils.contains(mManagedDepartmentIds, departmentId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        User user = (User) o;

        // Compares the Gson serialisations first, so every field Gson writes must match; the
        // checks below then compare the listed fields, arrays element by element through
        // Arrays.equals, with null equal only to null.
        boolean isEqualJson = GsonBuilder.getGson().toJson(this).equals(GsonBuilder.getGson().toJson(user));
        if (!isEqualJson) {
            return false;
        }
        if (isManager() != user.isManager()) {
            return false;
        }
        if (getRmEmployeeId() != null ? !getRmEmployeeId().equals(user.getRmEmployeeId()) : user.getRmEmployeeId() != null) {
            return false;
        }
        if (getPmLocationId() != null ? !getPmLocationId().equals(user.getPmLocationId()) : user.getPmLocationId() != null) {
            return false;
        }
        if (!Arrays.equals(getDepartmentIds(), user.getDepartmentIds())) {
            return false;
        }
        if (!Arrays.equals(getManagedDepartmentIds(), user.getManagedDepartmentIds())) {
            return false;
        }
        if (!Arrays.equals(getFilteredPmLocationIds(), user.getFilteredPmLocationIds())) {
            return false;
        }
        return Arrays.equals(getAllPmLocationIds(), user.getAllPmLocationIds());
    }

    @Override
    public int hashCode() {
        // Mixes the values that equals compares, multiplying the running result by 31 at each
        // step, so users equal under equals get equal hashes.
        int result = getRmEmployeeId() != null ? getRmEmployeeId().hashCode() : 0;
        result = 31 * result + (isManager() ? 1 : 0);
        result = 31 * result + Arrays.hashCode(getDepartmentIds());
        result = 31 * result + Arrays.hashCode(getManagedDepartmentIds());
        result = 31 * result + Arrays.hashCode(getFilteredPmLocationIds());
        result = 31 * result + Arrays.hashCode(getAllPmLocationIds());
        result = 31 * result + (getRmEmployeeId() != null ? getRmEmployeeId().hashCode() : 0);
        result = 31 * result + GsonBuilder.getGson().toJson(this).hashCode();
        return result;
    }

    public ArrayList<Integer> getFilteredPmLocationIdsAsList() {
        // Boxes the ids into a new ArrayList, so callers may add or remove items without touching
        // mFilteredPmLocationIds.
        return new ArrayList<>(Arrays.asList(ArrayUtils.toObject(mFilteredPmLocationIds)));
    }

    private int[] getFilteredPmLocationIds() {
        return mFilteredPmLocationIds;
    }

    private int[] getAllPmLocationIds() {
        return mAllPmLocationIds;
    }

    public int getAllPmLocationIdsCount() {
        // A null array counts as zero ids, here and in the filtered count below.
        return (mAllPmLocationIds != null) ? mAllPmLocationIds.length : 0;
    }

    public int getFilteredPmLocationIdsCount() {
        return (mFilteredPmLocationIds != null) ? mFilteredPmLocationIds.length : 0;
    }

    public Boolean isMyObjectsInAppVisible() {
        return mIsMyObjectsInAppVisible;
    }
}
