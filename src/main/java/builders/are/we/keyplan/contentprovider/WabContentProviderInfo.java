/*
 * Defines the entity names the provider accepts and derives from them three things that must
 * agree: the public content URIs, the entity-to-contract class-name table, and the UriMatcher
 * patterns. WabContentProvider reads TABLES to build contracts by reflection and calls addUris
 * from its static initializer. Its notification chain uses these content URIs and repeats the
 * entity names as string literals. Adding an entity means adding its name, URI, TABLES entry and
 * both matcher patterns here, plus any notification links in the provider.
 */
package builders.are.we.keyplan.contentprovider;

import android.content.UriMatcher;
import android.net.Uri;

import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.database.contract.PmGroupContract;
import builders.are.we.keyplan.database.contract.PmLocationContract;
import builders.are.we.keyplan.database.contract.PmObjectContract;
import builders.are.we.keyplan.database.contract.RmDepartmentContract;
import builders.are.we.keyplan.database.contract.RmEmployeeContract;
import builders.are.we.keyplan.database.contract.RmEmployeeDepartmentContract;
import builders.are.we.keyplan.database.contract.SettingContract;
import builders.are.we.keyplan.database.contract.TmPhotoContract;
import builders.are.we.keyplan.database.contract.TmTaskContract;
import builders.are.we.keyplan.database.contract.TmTaskTaskTypeContract;
import builders.are.we.keyplan.database.contract.TmTaskTimeRegistrationContract;
import builders.are.we.keyplan.database.contract.TmTaskTypeContract;
import builders.are.we.keyplan.database.contract.UserContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and serves as a shared registry for the provider.
 */
public final class WabContentProviderInfo {

    /**
     * Each name is the first path segment of its URIs and the key in TABLES. The spelling must
     * match exactly for both the UriMatcher patterns and the map lookup.
     */
    private static final String ENTITY_PM_GROUP = "PmGroup";
    private static final String ENTITY_PM_LOCATION = "PmLocation";
    private static final String ENTITY_PM_OBJECT = "PmObject";
    private static final String ENTITY_RM_DEPARTMENT = "RmDepartment";
    private static final String ENTITY_RM_EMPLOYEE = "RmEmployee";
    private static final String ENTITY_RM_EMPLOYEE_DEPARTMENT = "RmEmployeeDepartment";
    private static final String ENTITY_SETTING = "Setting";
    private static final String ENTITY_TM_PHOTO = "TmPhoto";
    private static final String ENTITY_TM_TASK = "TmTask";
    private static final String ENTITY_TM_TASK_TASK_TYPE = "TmTaskTaskType";
    private static final String ENTITY_TM_TASK_TIME_REGISTRATION = "TmTaskTimeRegistration";
    private static final String ENTITY_TM_TASK_TYPE = "TmTaskType";
    private static final String ENTITY_USER = "User";

    public static final Uri CONTENT_URI_PM_GROUP = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_PM_GROUP);
    public static final Uri CONTENT_URI_PM_LOCATION = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_PM_LOCATION);
    public static final Uri CONTENT_URI_PM_OBJECT = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_PM_OBJECT);
    public static final Uri CONTENT_URI_RM_DEPARTMENT = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_RM_DEPARTMENT);
    public static final Uri CONTENT_URI_RM_EMPLOYEE = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_RM_EMPLOYEE);
    public static final Uri CONTENT_URI_RM_EMPLOYEE_DEPARTMENT = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_RM_EMPLOYEE_DEPARTMENT);
    public static final Uri CONTENT_URI_SETTING = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_SETTING);
    public static final Uri CONTENT_URI_TM_PHOTO = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_TM_PHOTO);
    public static final Uri CONTENT_URI_TM_TASK = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_TM_TASK);
    public static final Uri CONTENT_URI_TM_TASK_TASK_TYPE = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_TM_TASK_TASK_TYPE);
    public static final Uri CONTENT_URI_TM_TASK_TIME_REGISTRATION = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_TM_TASK_TIME_REGISTRATION);
    public static final Uri CONTENT_URI_TM_TASK_TYPE = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_TM_TASK_TYPE);
    /**
     * Among the URIs the provider notifies when RmEmployeeDepartment rows change.
     */
    public static final Uri CONTENT_URI_USER = Uri.parse(WabContentProvider.CONTENT_URI_BASE + ENTITY_USER);

    /**
     * Maps an entity name to the fully qualified contract class name. getTableHelper loads the
     * class by that name and needs a public constructor taking a WabSQLiteHelper.
     * getContentUriByTableName reads a public static TABLE_NAME field from the same class. The
     * names come from class literals, so renaming a contract class keeps the string in step. The
     * map is filled by an instance initializer of an anonymous HashMap subclass.
     */
    public static final Map<String, String> TABLES = new HashMap<String, String>() {
        {
            put(ENTITY_PM_GROUP, PmGroupContract.class.getName());
            put(ENTITY_PM_LOCATION, PmLocationContract.class.getName());
            put(ENTITY_PM_OBJECT, PmObjectContract.class.getName());
            put(ENTITY_RM_DEPARTMENT, RmDepartmentContract.class.getName());
            put(ENTITY_RM_EMPLOYEE, RmEmployeeContract.class.getName());
            put(ENTITY_RM_EMPLOYEE_DEPARTMENT, RmEmployeeDepartmentContract.class.getName());
            put(ENTITY_SETTING, SettingContract.class.getName());
            put(ENTITY_TM_PHOTO, TmPhotoContract.class.getName());
            put(ENTITY_TM_TASK, TmTaskContract.class.getName());
            put(ENTITY_TM_TASK_TASK_TYPE, TmTaskTaskTypeContract.class.getName());
            put(ENTITY_TM_TASK_TIME_REGISTRATION, TmTaskTimeRegistrationContract.class.getName());
            put(ENTITY_TM_TASK_TYPE, TmTaskTypeContract.class.getName());
            put(ENTITY_USER, UserContract.class.getName());
        }
    };

    public static void addUris(UriMatcher uriMatcher){
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_PM_GROUP, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_PM_GROUP + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_PM_LOCATION, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_PM_LOCATION + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_PM_OBJECT, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_PM_OBJECT + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_RM_DEPARTMENT, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_RM_DEPARTMENT + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_RM_EMPLOYEE, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_RM_EMPLOYEE + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_RM_EMPLOYEE_DEPARTMENT, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_RM_EMPLOYEE_DEPARTMENT + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_SETTING, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_SETTING + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_PHOTO, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_PHOTO + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK_TASK_TYPE, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK_TASK_TYPE + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK_TIME_REGISTRATION, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK_TIME_REGISTRATION + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK_TYPE, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_TM_TASK_TYPE + "/*", WabContentProvider.REQUEST_SINGLE_ID);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_USER, WabContentProvider.REQUEST_BASE);
        uriMatcher.addURI(WabApplication.getContentProviderAuthority(), ENTITY_USER + "/*", WabContentProvider.REQUEST_SINGLE_ID);
    }
}
