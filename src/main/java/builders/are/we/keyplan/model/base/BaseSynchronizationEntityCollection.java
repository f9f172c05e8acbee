/*
 * Holds one list per entity kind that Gson fills from a synchronization JSON object, keyed by
 * names such as "Photo" or "Bungalow", and turns those lists into content-provider operations. A
 * caller passes one operations list it owns to insertAllEntities or updateAllEntities. Each of
 * those walks the twelve lists in a fixed order and appends one insert or one keyed update per
 * entity, so the caller can apply the whole list as one batch. Lists that are null or empty add
 * nothing.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentProviderOperation;
import android.net.Uri;

import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.AbstractModel;
import builders.are.we.keyplan.model.PmGroup;
import builders.are.we.keyplan.model.PmLocation;
import builders.are.we.keyplan.model.PmObject;
import builders.are.we.keyplan.model.RmDepartment;
import builders.are.we.keyplan.model.RmEmployee;
import builders.are.we.keyplan.model.RmEmployeeDepartment;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.TmTaskTaskType;
import builders.are.we.keyplan.model.TmTaskTimeRegistration;
import builders.are.we.keyplan.model.TmTaskType;
import builders.are.we.keyplan.model.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Contains the synchronized entities and turns them into ContentProviderOperations.
 */
public class BaseSynchronizationEntityCollection 
{
	/**
	 * The JSON key differs from the field name, for example "Bungalow" fills PmObject and
	 * "BungalowGroup" fills PmGroup, so Gson depends on the annotation strings rather than the
	 * field names.
	 */
	@SerializedName("Photo")
	private ArrayList<TmPhoto> mTmPhotos;

	@SerializedName("Bungalow")
	private ArrayList<PmObject> mPmObjects;

	@SerializedName("Employee")
	private ArrayList<RmEmployee> mRmEmployees;

	@SerializedName("Location")
	private ArrayList<PmLocation> mPmLocations;

	@SerializedName("Department")
	private ArrayList<RmDepartment> mRmDepartments;

	@SerializedName("BungalowGroup")
	private ArrayList<PmGroup> mPmGroups;

	@SerializedName("User")
	private ArrayList<User> mUsers;

	@SerializedName("TaskTimeRegistration")
	private ArrayList<TmTaskTimeRegistration> mTmTaskTimeRegistrations;

	@SerializedName("Task")
	private ArrayList<TmTask> mTmTasks;

	@SerializedName("TaskType")
	private ArrayList<TmTaskType> mTmTaskTypes;

	@SerializedName("EmployeeDepartment")
	private ArrayList<RmEmployeeDepartment> mRmEmployeeDepartments;

	@SerializedName("TaskTaskType")
	private ArrayList<TmTaskTaskType> mTmTaskTaskTypes;

	
	/**
	 * Get methods
	 */
	public ArrayList<TmPhoto> getTmPhotos()
	{
		// Each getter returns the stored list itself, not a copy, or null when the JSON had no
		// such key, because Gson leaves absent fields unassigned.
		return mTmPhotos;
	}
	
	public ArrayList<PmObject> getPmObjects()
	{
		return mPmObjects;
	}
	
	public ArrayList<RmEmployee> getRmEmployees()
	{
		return mRmEmployees;
	}
	
	public ArrayList<PmLocation> getPmLocations()
	{
		return mPmLocations;
	}
	
	public ArrayList<RmDepartment> getRmDepartments()
	{
		return mRmDepartments;
	}
	
	public ArrayList<PmGroup> getPmGroups()
	{
		return mPmGroups;
	}
	
	public ArrayList<User> getUsers()
	{
		return mUsers;
	}
	
	public ArrayList<TmTaskTimeRegistration> getTmTaskTimeRegistrations()
	{
		return mTmTaskTimeRegistrations;
	}
	
	public ArrayList<TmTask> getTmTasks()
	{
		return mTmTasks;
	}
	
	public ArrayList<TmTaskType> getTmTaskTypes()
	{
		return mTmTaskTypes;
	}
	
	public ArrayList<RmEmployeeDepartment> getRmEmployeeDepartments()
	{
		return mRmEmployeeDepartments;
	}
	
	public ArrayList<TmTaskTaskType> getTmTaskTaskTypes()
	{
		return mTmTaskTaskTypes;
	}
	
	
	/**
	 * Set methods
	 */
	public void setTmPhotos(ArrayList<TmPhoto> tmPhotos)
	{
		 // Only the four task and photo lists have setters; within this class the other eight are
		 // assigned only through Gson's field mapping.
		 mTmPhotos = tmPhotos;
	}
	
	public void setTmTasks(ArrayList<TmTask> tmTasks)
	{
		 mTmTasks = tmTasks;
	}
	
	public void setTmTaskTaskTypes(ArrayList<TmTaskTaskType> tmTaskTaskTypes)
	{
		 mTmTaskTaskTypes = tmTaskTaskTypes;
	}
	
	public void setTmTaskTimeRegistrations(ArrayList<TmTaskTimeRegistration> tmTaskTimeRegistrations)
	{
		 mTmTaskTimeRegistrations = tmTaskTimeRegistrations;
	}
	
	
	/**
	 * CRUD helper methods
	 */
	public void insertAllEntities(ArrayList<ContentProviderOperation> operations)
	{
		// The call order is the order of operations in the list, and applyBatch runs operations in
		// list order, so moving a line changes which table is written first.
		insertEntities(operations, getPmGroups(), WabContentProviderInfo.CONTENT_URI_PM_GROUP);
		insertEntities(operations, getPmLocations(), WabContentProviderInfo.CONTENT_URI_PM_LOCATION);
		insertEntities(operations, getPmObjects(), WabContentProviderInfo.CONTENT_URI_PM_OBJECT);
		insertEntities(operations, getRmDepartments(), WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT);
		insertEntities(operations, getRmEmployees(), WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE);
		insertEntities(operations, getRmEmployeeDepartments(), WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT);
		insertEntities(operations, getTmPhotos(), WabContentProviderInfo.CONTENT_URI_TM_PHOTO);
		insertEntities(operations, getTmTasks(), WabContentProviderInfo.CONTENT_URI_TM_TASK);
		insertEntities(operations, getTmTaskTaskTypes(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE);
		insertEntities(operations, getTmTaskTimeRegistrations(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION);
		insertEntities(operations, getTmTaskTypes(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE);
		insertEntities(operations, getUsers(), WabContentProviderInfo.CONTENT_URI_USER);
	}

	public void updateAllEntities(ArrayList<ContentProviderOperation> operations)
	{
		// Covers the same twelve lists in the same order as insertAllEntities, but each entity
		// becomes an update addressed to its own row instead of an insert.
		updateEntities(operations, getPmGroups(), WabContentProviderInfo.CONTENT_URI_PM_GROUP);
		updateEntities(operations, getPmLocations(), WabContentProviderInfo.CONTENT_URI_PM_LOCATION);
		updateEntities(operations, getPmObjects(), WabContentProviderInfo.CONTENT_URI_PM_OBJECT);
		updateEntities(operations, getRmDepartments(), WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT);
		updateEntities(operations, getRmEmployees(), WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE);
		updateEntities(operations, getRmEmployeeDepartments(), WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT);
		updateEntities(operations, getTmPhotos(), WabContentProviderInfo.CONTENT_URI_TM_PHOTO);
		updateEntities(operations, getTmTasks(), WabContentProviderInfo.CONTENT_URI_TM_TASK);
		updateEntities(operations, getTmTaskTaskTypes(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE);
		updateEntities(operations, getTmTaskTimeRegistrations(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION);
		updateEntities(operations, getTmTaskTypes(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE);
		updateEntities(operations, getUsers(), WabContentProviderInfo.CONTENT_URI_USER);
	}

	/**
	 * Inserts go to the collection URI itself, and the row's key can only reach the provider
	 * through the model's content values. The loop adds one operation per entity, so three photos
	 * append three inserts.
	 */
	private <T extends AbstractModel> void insertEntities(ArrayList<ContentProviderOperation> operations, ArrayList<T> entities, Uri baseUri)
	{
		// A null list stands for a JSON key that was absent and is skipped in the same way as an
		// empty one.
		if(entities != null && entities.size() > 0)
		{
			for(T entity: entities)
			{
				operations.add(ContentProviderOperation.newInsert(baseUri)
					.withValues(entity.getContentValues())
					.build());
			}
		}
	}
	
	private <T extends AbstractModel> void updateEntities(ArrayList<ContentProviderOperation> operations, ArrayList<T> entities, Uri baseUri)
	{
		if(entities != null && entities.size() > 0)
		{
			for(T entity: entities)
			{
				// The primary key becomes a path segment: key 7 on the base URI gives base + "/7".
				// The same full content values as an insert are written to that row.
				operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(baseUri, String.valueOf(entity.getPrimaryKeyValue())))
					.withValues(entity.getContentValues())
					.build());
			}
		}
	}
	
}
