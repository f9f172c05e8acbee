/*
 * Holds, per entity kind, the integer ids that a synchronization JSON object lists for removal,
 * under the same keys as the entity collection. deleteAllEntities turns them into delete
 * operations. It walks the twelve id lists in a fixed order and appends one delete per id to an
 * operations list the caller owns and later applies as a batch. Null or empty lists add nothing.
 */
package builders.are.we.keyplan.model.base;

import android.content.ContentProviderOperation;
import android.net.Uri;

import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Contains the ids of entities to delete and turns them into delete ContentProviderOperations.
 */
public class BaseSynchronizationEntityCollectionDelete 
{
	/**
	 * Each field holds only row ids, not entity objects, and is null when the JSON lacks that key.
	 */
	@SerializedName("Photo")
	private ArrayList<Integer> mTmPhotos;

	@SerializedName("Bungalow")
	private ArrayList<Integer> mPmObjects;

	@SerializedName("Employee")
	private ArrayList<Integer> mRmEmployees;

	@SerializedName("Location")
	private ArrayList<Integer> mPmLocations;

	@SerializedName("Department")
	private ArrayList<Integer> mRmDepartments;

	@SerializedName("BungalowGroup")
	private ArrayList<Integer> mPmGroups;

	@SerializedName("User")
	private ArrayList<Integer> mUsers;

	@SerializedName("TaskTimeRegistration")
	private ArrayList<Integer> mTmTaskTimeRegistrations;

	@SerializedName("Task")
	private ArrayList<Integer> mTmTasks;

	@SerializedName("TaskType")
	private ArrayList<Integer> mTmTaskTypes;

	@SerializedName("EmployeeDepartment")
	private ArrayList<Integer> mRmEmployeeDepartments;

	@SerializedName("TaskTaskType")
	private ArrayList<Integer> mTmTaskTaskTypes;

	
	/**
	 * Get methods
	 */
	public ArrayList<Integer> getTmPhotos()
	{
		// The getters return the stored lists directly, so changes a caller makes to them show up
		// in the next deleteAllEntities call.
		return mTmPhotos;
	}
	
	public ArrayList<Integer> getPmObjects()
	{
		return mPmObjects;
	}
	
	public ArrayList<Integer> getRmEmployees()
	{
		return mRmEmployees;
	}
	
	public ArrayList<Integer> getPmLocations()
	{
		return mPmLocations;
	}
	
	public ArrayList<Integer> getRmDepartments()
	{
		return mRmDepartments;
	}
	
	public ArrayList<Integer> getPmGroups()
	{
		return mPmGroups;
	}
	
	public ArrayList<Integer> getUsers()
	{
		return mUsers;
	}
	
	public ArrayList<Integer> getTmTaskTimeRegistrations()
	{
		return mTmTaskTimeRegistrations;
	}
	
	public ArrayList<Integer> getTmTasks()
	{
		return mTmTasks;
	}
	
	public ArrayList<Integer> getTmTaskTypes()
	{
		return mTmTaskTypes;
	}
	
	public ArrayList<Integer> getRmEmployeeDepartments()
	{
		return mRmEmployeeDepartments;
	}
	
	public ArrayList<Integer> getTmTaskTaskTypes()
	{
		return mTmTaskTaskTypes;
	}
	
	
	/**
	 * Set methods
	 */
	public void setTmPhotos(ArrayList<Integer> tmPhotos)
	{
		 // Only the four task and photo id lists can be replaced through setters.
		 mTmPhotos = tmPhotos;
	}
	
	public void setTmTasks(ArrayList<Integer> tmTasks)
	{
		 mTmTasks = tmTasks;
	}
	
	public void setTmTaskTaskTypes(ArrayList<Integer> tmTaskTaskTypes)
	{
		 mTmTaskTaskTypes = tmTaskTaskTypes;
	}
	
	public void setTmTaskTimeRegistrations(ArrayList<Integer> tmTaskTimeRegistrations)
	{
		 mTmTaskTimeRegistrations = tmTaskTimeRegistrations;
	}
	
	
	/**
	 * CRUD helper methods
	 */
	public void deleteAllEntities(ArrayList<ContentProviderOperation> operations)
	{
		// Uses the same table order as the insert and update helpers of the entity collection, and
		// that order becomes the order in which the batch deletes rows.
		deleteEntities(operations, getPmGroups(), WabContentProviderInfo.CONTENT_URI_PM_GROUP);
		deleteEntities(operations, getPmLocations(), WabContentProviderInfo.CONTENT_URI_PM_LOCATION);
		deleteEntities(operations, getPmObjects(), WabContentProviderInfo.CONTENT_URI_PM_OBJECT);
		deleteEntities(operations, getRmDepartments(), WabContentProviderInfo.CONTENT_URI_RM_DEPARTMENT);
		deleteEntities(operations, getRmEmployees(), WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE);
		deleteEntities(operations, getRmEmployeeDepartments(), WabContentProviderInfo.CONTENT_URI_RM_EMPLOYEE_DEPARTMENT);
		deleteEntities(operations, getTmPhotos(), WabContentProviderInfo.CONTENT_URI_TM_PHOTO);
		deleteEntities(operations, getTmTasks(), WabContentProviderInfo.CONTENT_URI_TM_TASK);
		deleteEntities(operations, getTmTaskTaskTypes(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TASK_TYPE);
		deleteEntities(operations, getTmTaskTimeRegistrations(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TIME_REGISTRATION);
		deleteEntities(operations, getTmTaskTypes(), WabContentProviderInfo.CONTENT_URI_TM_TASK_TYPE);
		deleteEntities(operations, getUsers(), WabContentProviderInfo.CONTENT_URI_USER);
	}

	private void deleteEntities(ArrayList<ContentProviderOperation> operations, ArrayList<Integer> entityIds, Uri baseUri)
	{
		if(entityIds != null && entityIds.size() > 0)
		{
			for(Integer entityId: entityIds)
			{
				// Each id becomes one hard delete on base + "/" + id, for example id 42 gives base
				// + "/42". Duplicate ids give duplicate operations.
				operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(baseUri, String.valueOf(entityId))).build());
			}
		}
	}
	
}
