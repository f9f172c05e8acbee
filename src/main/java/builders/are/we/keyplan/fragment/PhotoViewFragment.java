/*
 * Shows a single photo with zoom support. newInstance stores the TmPhoto as JSON in the arguments,
 * and onCreate parses it back. onCreateView binds the image, progress bar and caption views, and
 * each onResume sets up the image again. A local photo is decoded from its file path, and any
 * other photo is fetched by URL through the shared image loader. The zoom attacher is created in
 * the image view's success callback and cleaned up in onDestroy.
 */
package builders.are.we.keyplan.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.keyplanbase.api.Api;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.view.ManagedNetworkImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A simple {@link Fragment} subclass. Use the {@link PhotoViewFragment#newInstance}
 * factory method to create an instance of this fragment.
 *
 */
public class PhotoViewFragment extends Fragment {


    public static String TAG = PhotoViewFragment.class.getSimpleName();
    private static final String ARG_PHOTO = "photo";
    private TmPhoto mPhoto;
    private ManagedNetworkImageView mNetworkImageView;
    private ProgressBar mProgressBar;
    private TextView mPhotoCaptionTextView;
    /**
     * Stays null until an image load succeeds; onDestroy cleans it up only if it was created.
     */
    PhotoViewAttacher mPhotoViewAttacher;


    /**
     * Mandatory empty constructor
     */
    public PhotoViewFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment PhotoViewFragment.
     */
    public static PhotoViewFragment newInstance(TmPhoto photo) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        // The photo travels as a JSON string, and onCreate parses it with the same shared Gson
        // instance.
        args.putString(ARG_PHOTO, GsonBuilder.getGson().toJson(photo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhoto = GsonBuilder.getGson().fromJson(getArguments().getString(ARG_PHOTO), TmPhoto.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        mNetworkImageView = view.findViewById(R.id.photoImageView);
        mProgressBar = view.findViewById(R.id.progressBar);
        mPhotoCaptionTextView = view.findViewById(R.id.photoCaptionTextView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setupImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPhotoViewAttacher != null) mPhotoViewAttacher.cleanup();
    }

    /**
     * Does nothing when no photo was passed in. The observer is registered before the image source
     * is set, so it is in place when loading starts.
     */
    protected void setupImage() {

        if (mPhoto != null) {

            mNetworkImageView.setResponseObserver(new ManagedNetworkImageView.ResponseObserver() {
                @Override
                public void onError() {
                    Log.d(TAG, "Error loading Large photo");
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    // The attacher wraps the view only after the image is present; both callbacks
                    // hide the progress bar.
                    mPhotoViewAttacher = new PhotoViewAttacher(mNetworkImageView);
                    mPhotoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Log.d(TAG, "Large photo finished loading...");

                    mProgressBar.setVisibility(View.GONE);
                }
            });
            mNetworkImageView.setErrorImageResId(R.drawable.ic_image_empty_light_24dp);
            // A local photo's URL is treated as a file path and decoded directly, bypassing the
            // network image loader.
            if(mPhoto.isLocal()) {
                mNetworkImageView.setLocalImageBitmap(BitmapFactory.decodeFile(mPhoto.getUrl()));
            }
            else {
                mNetworkImageView.setImageUrl(mPhoto.getUrl(), Api.getInstance().getImageLoader());
            }
            // The caption view is hidden whenever a photo is shown.
            mPhotoCaptionTextView.setVisibility(View.GONE);
        }

    }

    public TmPhoto getPhoto() {
        return mPhoto;
    }
}
