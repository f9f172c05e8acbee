/*
 * Builds WHERE conditions for User rows: a full-name search with optional id match, and a
 * department filter taken from UserContract. A static fragment selects users that are not
 * archived.
 */
package builders.are.we.keyplan.query;

import android.text.TextUtils;

import builders.are.we.keyplan.database.contract.UserContract;
import builders.are.we.waf.database.query.WhereConstraints;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserQuery extends WhereConstraints {

    // Matches a search query of the form "#123" to also search by id
    private final Pattern pattern = Pattern.compile("(?im)^#([0-9]+)$");

    //<editor-fold desc="Constructors">
    public UserQuery(String name) {
        super(name);
    }
    //</editor-fold>

    //<editor-fold desc="Callapsar functions">
    public UserQuery filterBySearchQuery(String searchQuery) {
        if (!TextUtils.isEmpty(searchQuery)) {
            // Single quotes are doubled for the SQL literal, so a search for D'Arcy matches full
            // names containing D'Arcy.
            String where = "User.full_name LIKE '%" + searchQuery.replace("'", "''") + "%'";
            Matcher matcher = pattern.matcher(searchQuery);
            // A query such as "#8" also matches User.user_id=8; this OR clause is added without
            // surrounding parentheses.
            if (matcher.find())
                where += " OR User.user_id=" + matcher.group(1);
            add(where);
        }
        return this;
    }

    public UserQuery filterByDepartment(Integer departmentId) {
        // A null department is passed to the helper as -1, together with false for its second
        // parameter.
        add(UserContract.QueryHelper.getSelectForUserByDepartmentIdNotArchivedAndIsMemberOrOptionalManager(
                (departmentId != null ? departmentId : -1), false));
        return this;
    }

    public static String getFilterByNotArchivedSql() {
        return "User.archived_datetime IS NULL";
    }
    //</editor-fold>

}
