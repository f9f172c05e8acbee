/*
 * Builds and starts image intents for picking from the gallery, taking a photo, or offering both
 * in one chooser. Each builder asks the PackageManager for every activity that handles the base
 * intent and adds a copy pinned to that activity's package. It then wraps the last copy in a
 * chooser with the given title and passes the rest as initial intents, so each app appears as its
 * own choice. The result arrives in onActivityResult of the Fragment or Activity that started it,
 * matched by requestCode.
 */
package builders.are.we.waf.libraries.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
    private static final String TAG = IntentUtils.class.getSimpleName();

    /**
     * Started through the fragment so the result goes to the fragment's onActivityResult; the
     * activity only serves to query installed apps.
     */
    public static void pickImage(Fragment fragment, String title, Uri outputFileUri, int requestCode) {
        Intent intent = getPickImageIntent(fragment.requireActivity(), title, outputFileUri);

        intent.putExtra("tester", "test");

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void captureImage(Activity activity, String title, Uri outputFileUri, int requestCode) {
        Intent intent = getCaptureImageIntent(activity, title, outputFileUri);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickExistingImage(Activity activity, String title, Uri outputFileUri, int requestCode) {
        Intent intent = getPickExistingImageIntent(activity, title, outputFileUri);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, String title, Uri outputFileUri, int requestCode) {
        Intent intent = getPickImageIntent(activity, title, outputFileUri);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When no app handles the pick intent, the plain intent is returned without a chooser.
     */
    private static Intent getPickExistingImageIntent(Context context, String title, Uri outputFileUri) {
        List<Intent> allIntents = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        allIntents = addIntentsToList(context, allIntents, pickIntent);

        Intent mainIntent = pickIntent;

        if (allIntents.size() > 0) {
            mainIntent = allIntents.remove(allIntents.size() - 1);
            mainIntent = Intent.createChooser(mainIntent, title);
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        }

        return mainIntent;
    }

    private static Intent getCaptureImageIntent(Context context, String title, Uri outputFileUri) {
        List<Intent> allIntents = new ArrayList<>();

        // EXTRA_OUTPUT gives the camera app the Uri where it writes the photo.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        allIntents = addIntentsToList(context, allIntents, captureIntent);

        Intent mainIntent = captureIntent;

        if (allIntents.size() > 0) {
            mainIntent = allIntents.remove(allIntents.size() - 1);
            mainIntent = Intent.createChooser(mainIntent, title);
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        }

        return mainIntent;
    }

    private static Intent getPickImageIntent(Context context, String title, Uri outputFileUri) {
        List<Intent> allIntents = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        allIntents = addIntentsToList(context, allIntents, pickIntent);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        allIntents = addIntentsToList(context, allIntents, captureIntent);

        // Gallery apps are added before camera apps, so the chooser's main target is the last
        // camera app found, or the last gallery app when there is no camera app; with no apps at
        // all the bare capture intent is returned.
        Intent mainIntent = captureIntent;

        if (allIntents.size() > 0) {
            mainIntent = allIntents.remove(allIntents.size() - 1);
            mainIntent = Intent.createChooser(mainIntent, title);
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        }

        return mainIntent;
    }

    /**
     * Appends to the given list and returns that same list. Flag 0 lists matching activities
     * without filtering on CATEGORY_DEFAULT, and an app with several matching activities yields
     * one copy per activity, each pinned only to its package.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        Log.d(TAG, "Adding intents of type: " + intent.getAction());

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;

            Intent targetedIntent = new Intent(intent);

            targetedIntent.setPackage(packageName);

            list.add(targetedIntent);

            Log.d(TAG, "App package: " + packageName);
        }

        return list;
    }
}
