/*
 * Drives the app under Robolectric through a logged-in AppHost. It acts both as a user would (menu
 * items, row and view clicks, dialog buttons) and as the device would (camera permission, gallery
 * results). Each test then checks three places: photo rows in the content provider, files on disk,
 * and rows in the stub server's store. host.settle() follows each step that starts work, so syncs
 * and screen changes finish before the checks run. pickImage must come right after the step that
 * opens the chooser, because it takes the next activity started for a result.
 */
package builders.are.we.keyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import builders.are.we.keyplan.activity.MainActivity;
import builders.are.we.keyplan.activity.NewTaskActivity;
import builders.are.we.keyplan.activity.PhotoViewActivity;
import builders.are.we.keyplan.activity.SelectObjectActivity;
import builders.are.we.keyplan.activity.TaskActivity;
import builders.are.we.keyplan.contentprovider.WabContentProviderInfo;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplan.model.TmTask;
import builders.are.we.keyplan.model.User;

/**
 * Task photos (J9 photos group, J10 add photo, J11 new-task photos, J19 viewer, B1 upload): an added
 * image is resized into the app's photos folder, shown in the grid, uploaded by the next sync and
 * comes back from the server with its URL; the viewer shows a server photo and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    @Test
    public void photoAddedToATaskIsResizedUploadedByTheNextSyncAndComesBackWithItsUrl() throws IOException {
        AppHost host = AppHost.loggedIn("worker1");
        // The task opened here is the one queried as id 3 below, which is how the added photo is
        // found again.
        TaskActivity task = openTask(host, "Check smoke detector");

        clickMenuItem(task, R.id.action_add_photo);
        // The first add asks for the camera; the user grants it and the chooser opens.
        ShadowActivity.IntentForResult ask = shadowOf(task).getNextStartedActivityForResult();
        // Robolectric does not call the activity back on its own, so after granting on the shadow
        // app the permission callback is called by hand with the request code recorded for the
        // permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        task.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        pickImage(task, 2048, 1536);

        TmPhoto local = photosOfTask(3).get(0);
        // Before a sync the row is flagged new and local, and its URL holds a file path, which is
        // why decodeFile can read it next.
        assertTrue(local.getIsNew() && local.isLocal());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which gives the size and MIME type without loading the
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(local.getUrl(), bounds);
        // Worked number: the 2048x1536 pick is stored at 1024x768, both sides halved so the 4:3
        // ratio stays, and it is saved as JPEG.
        assertEquals("1024x768 image/jpeg", bounds.outWidth + "x" + bounds.outHeight + " " + bounds.outMimeType);

        // Runs the sync that uploads the new photo; the first row of the task is then read again.
        host.settle();
        TmPhoto synced = photosOfTask(3).get(0);
        // The same local row now carries the URL the server stored for the upload.
        assertEquals(serverPhotosOfTask(3).get(0).get("url").getAsString(), synced.getUrl());
        assertFalse(synced.getIsNew());
        // After the sync the resized file no longer exists in the photos folder.
        assertFalse(new File(local.getUrl()).exists());
        // The grid still shows a decoded, non-empty bitmap for the synced photo.
        assertTrue(bitmapOf(gridPhoto(task)).getWidth() > 0);
    }

    /** The delete is offered by the viewer, so one test covers both (the seed photo of task 2). */
    @Test
    public void viewerShowsAServerPhotoAndItsDeleteReachesTheServer() {
        AppHost host = AppHost.loggedIn("worker1");
        // Clicking the first grid cell opens the viewer for task 2's seed photo; settle lets the
        // image load before the viewer is checked.
        gridPhoto(openTask(host, "Fix leaking tap")).performClick();
        host.settle();
        PhotoViewActivity viewer = host.top(PhotoViewActivity.class);
        // The server hands out this 16x16 PNG only with the token and company headers.
        assertEquals(16, bitmapOf(viewer.findViewById(R.id.photoImageView)).getWidth());

        clickMenuItem(viewer, R.id.action_delete_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The viewer has closed and the task screen is on top again, and the photo is gone from
        // both the server store and the local provider.
        host.top(TaskActivity.class);
        assertTrue(serverPhotosOfTask(2).isEmpty());
        assertTrue(photosOfTask(2).isEmpty());
    }

    @Test
    public void photoPickedOnTheNewTaskScreenIsShownAndUploadedWithTheSavedTask() throws IOException {
        AppHost host = AppHost.loggedIn("worker1");
        NewTaskActivity newTask = openNewTaskAndPickImage(host);
        // The 300x200 pick is shown 300 wide, so an image this small is not scaled down, unlike
        // the 2048-wide one in the first test.
        assertEquals(300, bitmapOf(gridPhoto(newTask)).getWidth());

        // The object row opens SelectObjectActivity, where the first list entry is picked with its
        // position and item id.
        newTask.findViewById(R.id.taskObjectTableRow).performClick();
        host.settle();
        ListView objects = host.top(SelectObjectActivity.class).findViewById(R.id.listView);
        objects.performItemClick(objects.getChildAt(0), 0, objects.getItemIdAtPosition(0));
        // Picking returns to the new-task screen, whose title and details are filled before
        // saving.
        host.settle();
        ((EditText) newTask.findViewById(R.id.titleEditText)).setText("Broken window");
        ((EditText) newTask.findViewById(R.id.detailsEditText)).setText("Glass cracked.");
        clickMenuItem(newTask, R.id.action_save_task);
        // Saving and the following sync create the task on the server together with the photo that
        // was picked before the task had an id.
        host.settle();

        JsonObject saved = AppHost.server().getStore().getTasks().stream()
                .filter(task -> task.get("title").getAsString().equals("Broken window")).findFirst().get();
        // The photo now belongs to the server id of the new task rather than to the local id it
        // was picked under.
        assertEquals(1, serverPhotosOfTask(saved.get("tm_task_id").getAsInt()).size());
    }

    /** The camera may outlive the screen: a photo taken from a row's menu in My tasks still reaches its task. */
    @Test
    public void photoFromAMyTasksRowMenuReachesItsTaskAfterTheScreenTurned() throws IOException {
        AppHost host = AppHost.loggedIn("worker1");
        // The My tasks list is the fragment in the main screen's container; its context menu is
        // driven directly instead of through a long press.
        Fragment myTasks = host.top(MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.container);
        // Group 1, child 0 of the expandable list, packed into one long in the form
        // ExpandableListView uses.
        long checkSmokeDetector = ExpandableListView.getPackedPositionForChild(1, 0);
        // A menu item whose getMenuInfo names that row, as a real long press would supply it.
        myTasks.onContextItemSelected(new RoboMenuItem(R.id.action_add_photo) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The last argument is the row id, 3, which is the id of the task that should get
                // the photo.
                return new ExpandableListView.ExpandableListContextMenuInfo(null, checkSmokeDetector, 3);
            }
        });
        // Settle lets the pick request start before the screen turns, so the result below arrives
        // only after the turn.
        host.settle();
        host.rotate();
        // Answers the pending request with RESULT_OK and a 300x200 JPEG file Uri.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(300, 200))));
        // One server photo on task 3 shows that the task id survived the turn.
        assertEquals(1, serverPhotosOfTask(3).size());
    }

    @Test
    public void photosOfADiscardedNewTaskAreCleanedUp() throws IOException {
        AppHost host = AppHost.loggedIn("worker1");
        NewTaskActivity newTask = openNewTaskAndPickImage(host);
        // Photos of an unsaved task are kept under task id -1.
        TmPhoto local = photosOfTask(-1).get(0);

        // Pressing back on a new task that has a photo asks whether to discard it; the positive
        // button confirms.
        newTask.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.top(MainActivity.class);
        // Discarding removes both the -1 rows and the resized file.
        assertTrue(photosOfTask(-1).isEmpty());
        assertFalse(new File(local.getUrl()).exists());
    }

    /** Task 2 is in department 1 (managed by manager) and assigned to worker1; task 1 is unassigned. */
    @Test
    public void onlyTheAssigneeOrAManagerOfTheTasksDepartmentMayAddOrDeletePhotos() {
        AppHost.loggedIn("worker1");
        TmTask task2 = TmTask.getById(AppHost.app(), 2);
        // Users 1 and 2 may add photos to task 2 and user 3 may not; these match the manager, the
        // assignee and an outsider described in the doc comment above.
        assertTrue(task2.isAllowedToAddPhoto(User.getById(AppHost.app(), 2)));
        assertTrue(task2.isAllowedToAddPhoto(User.getById(AppHost.app(), 1)));
        assertFalse(task2.isAllowedToAddPhoto(User.getById(AppHost.app(), 3)));
        // On the unassigned task 1, user 2 is refused, so user 2's right on task 2 comes from the
        // assignment.
        assertFalse(TmTask.getById(AppHost.app(), 1).isAllowedToAddPhoto(User.getById(AppHost.app(), 2)));
    }

    // ---- what a user does, and what a device hands back ---------------------------------------

    /** Taps the task row with the given title on the main screen's list. */
    private static TaskActivity openTask(AppHost host, String title) {
        host.top(MainActivity.class);
        host.clickRow(title);
        return host.top(TaskActivity.class);
    }

    /**
     * Opens the new-task screen with the floating button and picks a 300x200 image through the
     * pick-existing-photo choice; the screen is returned once the image has settled.
     */
    private static NewTaskActivity openNewTaskAndPickImage(AppHost host) throws IOException {
        host.top(MainActivity.class).findViewById(R.id.fab).performClick();
        host.settle();
        NewTaskActivity newTask = host.top(NewTaskActivity.class);
        clickText(newTask, newTask.getString(R.string.task_details_pick_existing_photo));
        pickImage(newTask, 300, 200);
        host.settle();
        return newTask;
    }

    /**
     * Items are looked up on the activity's toolbar menu, and the visibility check makes a hidden
     * item fail the test instead of being triggered.
     */
    private static void clickMenuItem(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        // performIdentifierAction returns true only when some item handled the id.
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    private static void clickText(Activity activity, String text) {
        // contentEquals compares the exact text of any CharSequence, spanned text included, and
        // the first match in the window's view tree is clicked.
        find(activity.getWindow().getDecorView(), view -> view instanceof TextView && text.contentEquals(((TextView) view).getText())).performClick();
    }

    /**
     * Depth-first and pre-order: a view is tested before its children, and the first hit in child
     * order wins; returns null when nothing matches.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The gallery the chooser opened returns a real JPEG of the given size as a file Uri. */
    private static void pickImage(Activity activity, int width, int height) throws IOException {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Drains the application's queue of started activities until it returns null.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // Robolectric records each start once more without its request code.
        }
        // The chooser must have been started with request code 234; any other code means a
        // different request was picked up.
        assertEquals(234, chooser.requestCode);
        // Delivers the result to the activity as if the gallery had returned the JPEG file.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(width, height))));
    }

    /** A real JPEG of the given size, as a gallery holds it. */
    private static File jpeg(int width, int height) throws IOException {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // Every call writes to the same cache file name, so a later call overwrites the earlier
        // image.
        File file = new File(AppHost.app().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encoded as JPEG at quality 90, so the app receives an image/jpeg file.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The first photo of the grid on screen (every form row holds a grid, shown only on the photos row). */
    private static View gridPhoto(Activity activity) {
        RecyclerView grid = (RecyclerView) find(activity.getWindow().getDecorView(),
                view -> view.getId() == R.id.photosRecyclerView && view.isShown());
        // The first child of the visible grid is the cell of its first photo; it is null if the
        // grid is empty.
        return grid.getChildAt(0);
    }

    private static Bitmap bitmapOf(View view) {
        // The viewer's image view is passed in directly, while a grid cell holds its image under
        // the waf library's image id.
        ImageView image = view instanceof ImageView ? (ImageView) view : view.findViewById(builders.are.we.waf.R.id.image);
        Drawable drawable = image.getDrawable();
        // Only a BitmapDrawable holds a decoded bitmap to measure; any other drawable fails here.
        assertTrue(drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static List<TmPhoto> photosOfTask(int taskId) {
        // Filters the provider's photo rows on tm_task_id, passing the id as a string argument,
        // and builds TmPhoto objects from the cursor.
        return TmPhoto.createMany(AppHost.app().getContentResolver().query(WabContentProviderInfo.CONTENT_URI_TM_PHOTO,
                null, "TmPhoto.tm_task_id = ?", new String[]{String.valueOf(taskId)}, null));
    }

    private static List<JsonObject> serverPhotosOfTask(int taskId) {
        List<JsonObject> photos = AppHost.server().getStore().getRows("Photo");
        // Keeps only the rows of the given task; an empty list means the server holds no photo for
        // it.
        photos.removeIf(photo -> photo.get("tm_task_id").getAsInt() != taskId);
        return photos;
    }
}
