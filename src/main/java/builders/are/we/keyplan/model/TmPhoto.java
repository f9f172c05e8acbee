/*
 * Photo record linked to a task whose image may be stored in the app's private "photos" directory.
 * handleAddPhoto reads a picked image from an intent URI, or else a camera capture in the
 * temporary cache file, writes a resized JPEG copy into that directory and inserts a row for the
 * task. Removal either flags a saved row with is_deleted or, for new rows, deletes the local file
 * and the row; cleanupUnusedPhotos does the same for photos whose task no longer exists.
 */
package builders.are.we.keyplan.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.base.BaseTmPhoto;
import builders.are.we.waf.database.query.WhereConstraints;
import builders.are.we.waf.libraries.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class TmPhoto extends BaseTmPhoto {
    /**
     * Name of the capture file in the external cache, shared by getTemporalFile and
     * handleAddPhoto.
     */
    private static final String TEMP_IMAGE_NAME = "tempImage";

    public TmPhoto() {
    }

    public TmPhoto(final Cursor cursor) {
        super(cursor);
    }

    /**
     * Selects photos whose tm_task_id matches no TmTask row, then removes each one's local file
     * and row through cleanupPhoto.
     */
    public static void cleanupUnusedPhotos() {
        final WhereConstraints whereConstraints = new WhereConstraints();
        whereConstraints.add("TmPhoto.tm_task_id NOT IN (SELECT TmTask._id FROM TmTask)");

        final Cursor cursor = WabApplication.getContext().getContentResolver().query(WabContentProviderInfo.CONTENT_URI_TM_PHOTO, null, whereConstraints.build(), null, null);
        final ArrayList<TmPhoto> photos = TmPhoto.createMany(cursor);

        for (final TmPhoto photo : photos) {
            photo.cleanupPhoto();
        }
    }

    @Override
    public void insert() throws RemoteException, OperationApplicationException {
        // Marks the record new and stamps its creation time before the base insert writes the row.
        setIsNew(true);
        setCreatedDatetime(new Date());
        super.insert();
    }

    /**
     * A photo is local when its URL contains the private photos directory path, compared
     * case-insensitively; remote URLs fail this test, so no file deletion is tried for them.
     */
    public boolean isLocal() {
        final Context context = WabApplication.getContext();
        final File appPath = context.getDir("photos", Context.MODE_PRIVATE);

        return getUrl().toLowerCase().contains(appPath.toString().toLowerCase());
    }

    private File getLocalFile() {
        File ret = null;

        if (isLocal()) {
            ret = new File(getUrl());
        }

        return ret;
    }

    /**
     * Deletes the local file if there is one, ignoring failure, and then deletes the row at
     * getUri.
     */
    public void cleanupPhoto() {
        final File photo = getLocalFile();

        if (photo != null) {
            //noinspection ResultOfMethodCallIgnored
            photo.delete();
        }

        WabApplication.getContext().getContentResolver().delete(getUri(), null, null);
    }

    public void deleteWhenNewOrMarkForDeletion() {
        // A saved, non-new row with a key of 0 or more is only flagged is_deleted and its file is
        // kept; new rows are removed completely, file included.
        if (!getIsNew() && getPrimaryKeyValue() >= 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("is_deleted", 1);

            WabApplication.getContext().getContentResolver().update(getUri(), contentValues, null, null);
        } else {
            cleanupPhoto();
        }
    }

    /**
     * A fixed name means the camera target and the later read in handleAddPhoto resolve to the
     * same file.
     */
    public static File getTemporalFile(final Context context) {
        return new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
    }

    /**
     * Builds a task photo from an intent result or from the temporary capture file, and on open or
     * save errors reports the exception and shows a failure dialog.
     */
    public static void handleAddPhoto(final Intent data, final Context context, final Integer taskId) {
        FileInputStream photoStream = null;

        final File tempImageFile = getTemporalFile(context);

        try {
            if (data != null && data.getData() != null && (data.getData() instanceof Uri)) {
                photoStream = (FileInputStream) context.getContentResolver().openInputStream(data.getData());
            } else {
                // With no URI in the intent and no temp file, photoStream stays null and the
                // method does nothing more.
                if (tempImageFile.exists()) {
                    photoStream = (FileInputStream) context.getContentResolver().openInputStream(Uri.fromFile(tempImageFile));
                }
            }
        } catch (IOException exception) {
            WabApplication.captureException(exception);
            new AlertDialog.Builder(context).setMessage(R.string.task_details_add_photo_failed).setPositiveButton(R.string.core_ok, null).show();
        }

        if (photoStream != null) {
            try {
                // save a resized copy to the app folder
                //noinspection HardCodedStringLiteral
                final File appPath = context.getDir("photos", Context.MODE_PRIVATE);
                // The copy is named after the current time in milliseconds, inside the private
                // photos directory that isLocal checks for.
                final File imageFile = new File(appPath, System.currentTimeMillis() + ".jpg");
                BitmapUtils.copyResizeAndRotate(photoStream, imageFile, 1024, 786, 80);

                // remove temp file
                if (tempImageFile.exists()) {
                    if (!tempImageFile.delete()) {
                        WabApplication.captureException(new Exception("unable to delete temp photo file"));
                    }
                }

                // Without a task id the resized copy is deleted again, so no file is left without
                // a row.
                if (taskId != null) {
                    // add to database
                    final TmPhoto newRecord = new TmPhoto();
                    newRecord.setTmTaskId(taskId);
                    newRecord.setUrl(imageFile.getPath());
                    newRecord.insert();
                } else {
                    if (!imageFile.delete()) {
                        WabApplication.captureException(new Exception("unable to delete destination file"));
                    }
                }
            } catch (Throwable exception) {
                WabApplication.captureException(exception);
                new AlertDialog.Builder(context).setMessage(R.string.task_details_add_photo_failed).setPositiveButton(R.string.core_ok, null).show();
            }
        }
    }
}
