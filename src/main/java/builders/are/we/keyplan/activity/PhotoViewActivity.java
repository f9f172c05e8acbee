/*
 * Shows photos, passed as JSON in the intent, in a swipeable pager with one PhotoViewFragment per
 * photo. It opens on the photo whose id matches the photo id extra. The delete action appears only
 * when the intent allows it. It removes the current photo from the shared list, rebuilds the
 * adapter, hands the photo to deleteWhenNewOrMarkForDeletion and starts a sync. The screen closes
 * once no photos remain.
 */
package builders.are.we.keyplan.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.fragment.PhotoViewFragment;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplanbase.activity.AbstractActivity;
import builders.are.we.waf.libraries.view.HackyViewPager;

import java.util.ArrayList;

/**
 * Activity to show photos in a swipeable pager.
 */
public class PhotoViewActivity
    extends AbstractActivity
{
    /**
     * Intent key for the id of the photo to open first. A missing value reads as 0.
     */
    public static final String INTENT_DATA_PHOTO_ID = "photoId";

    /**
     * Intent key for the JSON list of photos, parsed with TmPhoto.createMany.
     */
    public static final String INTENT_DATA_MODELS_JSON = "modelsJson";

    /**
     * Intent key for the flag that shows the delete menu item. A missing value reads as false.
     */
    public static final String INTENT_DATA_ALLOW_DELETE = "allowDelete";

    public static String TAG = "PhotoView";

    private HackyViewPager mPhotoPager;

    private ArrayList<TmPhoto> mPhotos;

    private boolean mAllowDelete;

    /**
     * Adapter that creates a PhotoViewFragment per photo
     */
    private class PhotosPageAdapter
        extends FragmentStatePagerAdapter
    {
        /**
         * This is the activity's list object itself, so every adapter built by loadPager sees
         * removals made through mPhotos.
         */
        private final ArrayList<TmPhoto> mPhotos;

        PhotosPageAdapter( final FragmentManager fm, final ArrayList<TmPhoto> photos )
        {
            super( fm );
            mPhotos = photos;
        }

        @Override
        public Fragment getItem( final int position )
        {
            // The pager asks for a fragment only when a page needs one. Positions run from 0 to
            // getCount minus one.
            return PhotoViewFragment.newInstance( mPhotos.get( position ) );
        }

        @Override
        public int getCount()
        {
            return mPhotos.size();
        }
    }

    @Override
    protected final void onCreateExtended( final Bundle savedInstanceState )
    {
        super.onCreateExtended( savedInstanceState );

        setContentView( R.layout.activity_photo_view );

        // Add a toolbar, aka the new and improved action bar
        Toolbar toolbar = findViewById( R.id.toolbar );
        View appBar = findViewById( R.id.appbar );
        setSupportActionBar( toolbar );


        // Set the homebutton as close-cross, which we use to back
        final ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setDisplayShowHomeEnabled( true );
            actionBar.setHomeAsUpIndicator( R.drawable.ic_close_white_24dp );
        }

        // Pad the app bar below the status bar from API 19 on
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            // Pads the app bar's top by the status bar height so the toolbar sits below the status
            // bar.
            appBar.setPadding( 0, getStatusBarHeight(), 0, 0 );
        }

        // Get data from intent
        final Integer photoId = getIntent().getIntExtra( INTENT_DATA_PHOTO_ID, 0 );
        mAllowDelete = getIntent().getBooleanExtra( INTENT_DATA_ALLOW_DELETE, false );

        String photosJson = getIntent().getStringExtra( INTENT_DATA_MODELS_JSON );
        if ( photosJson != null )
        {
            mPhotos = TmPhoto.createMany( photosJson );
        } else
        {
            mPhotos = null;
        }

        // Create and fill in the pager
        mPhotoPager = findViewById( R.id.view_pager );
        loadPager();

        // Keeps two pages on each side of the current one alive, so that nearby photos are already
        // built when swiped to.
        mPhotoPager.setOffscreenPageLimit(2);
        int pageMargin = (int) getResources().getDimension(R.dimen.margin);
        mPhotoPager.setPageMargin(pageMargin);

        // set the correct index on the pager
        for (int i = 0; i < mPhotos.size(); i ++)
        {
            if ( mPhotos.get(i).getTmPhotoId().equals(photoId))
            {
                mPhotoPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu( final Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.photo_activity_actions, menu );

        // Enable/disable delete menu button
        for (int i=0; i < menu.size(); i++)
        {
            // The delete item is visible only when the intent's allow-delete flag was true.
            if ( menu.getItem( i ).getItemId() == R.id.action_delete_photo )
            {
                menu.getItem( i ).setVisible( mAllowDelete );
                break;
            }
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so
        // long as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        if ( id == android.R.id.home )
        {
            // Home behaves like the back key and returns to the previous screen.
            onBackPressed();
            return true;
        }
        else if ( id == R.id.action_delete_photo )
        {
            new AlertDialog.Builder( this )
                .setTitle( R.string.task_details_confirm_dialog_title )
                .setMessage( R.string.task_details_delete_photo_dialog_message )
                .setPositiveButton(R.string.core_yes, ( dialog, which ) ->
                {
                    //Delete photo and synchronise
                    try
                    {
                        deletePhoto();
                        getWabApplication().startSynchronizationService( true );
                        // Once the last photo is deleted there is nothing left to page through, so
                        // the screen closes.
                        if ( mPhotos.size() == 0 )
                        {
                            finish();
                        }
                    }
                    catch ( Exception e )
                    {
                        WabApplication.captureException( e );
                    }
                } )
                .setNegativeButton(R.string.core_no, null)
                .show();
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    protected void loadPager()
    {
        // A new adapter is built on each call so the pager rebuilds its pages from the list's
        // current contents.
        PhotosPageAdapter pagerAdapter = new PhotosPageAdapter( getSupportFragmentManager(), mPhotos );
        mPhotoPager.setAdapter( pagerAdapter );
    }

    /**
     * Delete photo
     */
    public void deletePhoto()
    {
        // Removes the photo at the pager's current position. The removal happens before loadPager,
        // so the rebuilt adapter counts one page fewer.
        TmPhoto deletedPhoto = mPhotos.remove( mPhotoPager.getCurrentItem() );

        // Reload the pager
        loadPager();

        if ( deletedPhoto != null )
        {
            deletedPhoto.deleteWhenNewOrMarkForDeletion();
        }

    }

    @Override
    protected boolean shouldSetStatusBackgroundColor()
    {
        // Returns false to the base class's status bar colour hook.
        return false;
    }
}
