package builders.are.we.waf.database.query;

import builders.are.we.waf.AbstractWabApplication;
import builders.are.we.waf.database.contract.AbstractContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of SQL column expressions. Elements keep the order they were added, and
 * duplicates are kept.
 */
public class Columns extends ArrayList<String> {

    /**
     * Columns constructor
     * @param columns base columns
     */
    public Columns(final String[] columns) {
        // The ArrayList copies the fixed-size Arrays.asList view, so later adds work and never
        // write into the caller's array. A null array throws.
        super(Arrays.asList(columns));
    }

    /**
     * Build a virtual column
     * @param clause SQL request to compute the column
     * @param columnName alias of the column
     */
    public static String asColumn(final String clause, final String columnName) {
        // Example: asColumn("COUNT(*)", "total") gives "(COUNT(*)) AS total". The parentheses let
        // the clause be a whole subquery.
        return String.format("(%1$s) AS %2$s", clause, columnName);
    }

    private static <T extends AbstractContract> String getTableName(final Class<T> tableMeta) throws NoSuchFieldException, IllegalAccessException {
        // get(null) works only because TABLE_NAME is read as a static field. If the contract lacks
        // it, NoSuchFieldException is thrown.
        return tableMeta.getField("TABLE_NAME").get(null).toString();
    }

    private static <T extends AbstractContract> String[] getFullColumnList(final Class<T> tableMeta) throws NoSuchFieldException, IllegalAccessException {
        // Throws ClassCastException if FULL_COLUMNS_LIST is not a String[].
        return (String[]) tableMeta.getField("FULL_COLUMNS_LIST").get(null);
    }

    /**
     * Add a virtual column (Not a column in base table)
     * @param clause SQL request to compute the column
     * @param columnName alias of the column
     */
    public void addVirtualColumn(final String clause, final String columnName) {
        add(asColumn(clause, columnName));
    }

    /**
     * Add alias from another table
     * @param prefix prefix of all the aliases, it is often the name of the table
     * @param tableMeta static fields from destination table contract, use static field MyTable.Contract.class
     * @param newTableName Optional, set the other table name you want to use
     */
    public <T extends AbstractContract> void addColumnsWithPrefix(final String prefix, final Class<T> tableMeta, final String newTableName) {
        addColumnsWithPrefixWithOptionalNewTableName(prefix, tableMeta, newTableName);
    }

    /**
     * Add alias from another table
     * @param prefix prefix of all the aliases, it is often the name of the table
     * @param tableMeta static fields from destination table contract, use static field MyTable.Contract.class
     */
    public <T extends AbstractContract> void addColumnsWithPrefix(final String prefix, final Class<T> tableMeta) {
        addColumnsWithPrefixWithOptionalNewTableName(prefix, tableMeta, null);
    }

    private <T extends AbstractContract> void addColumnsWithPrefixWithOptionalNewTableName(final String prefix, final Class<T> tableMeta, final String newTableName) {
        // Any reflection failure, or a throw inside the loop, is captured rather than rethrown.
        // Columns added before the failure stay in the list.
        try {
            addColumnsWithPrefixWithOptionalNewTableName(prefix, getTableName(tableMeta), getFullColumnList(tableMeta), newTableName);
        } catch (Exception e) {
            AbstractWabApplication.captureException(e);
        }
    }

    private void addColumnsWithPrefixWithOptionalNewTableName(final String prefix, final String tableName, final String[] fullColumnList, final String newTableName) {
        // Example: table "user", column "user.name", prefix "author_" gives "(user.name) AS
        // author_name". With newTableName "u2" it gives "(u2.name) AS author_name". replace()
        // rewrites every "user." in the column, not only the first.
        for (String column : fullColumnList) {
            addVirtualColumn
                    (
                            newTableName != null ? column.replace(tableName + ".", newTableName + ".") : column,
                            column.replace(tableName + ".", prefix)
                    );
        }
    }

    /**
     * This is a simpler method to convert a Columns to a String[] columns
     * @return String[] columns with all columns
     */
    public String[] toStringArray() {
        // Passing a zero-length array lets toArray allocate one of the right size.
        return this.toArray(new String[0]);
    }
}
