/*
 * Shows a list of photo models as RecyclerView rows and opens a full viewer when a row is tapped.
 * Local photos are decoded straight from their file path. Remote photos are fetched through the
 * shared Volley ImageLoader, with a spinner shown until the load either succeeds or fails.
 * setPhotos must be called to fill the list and build the JSON snapshot that every row's click
 * passes on. Before that call the list is empty and the snapshot is null.
 */
package builders.are.we.keyplanbase.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.activity.PhotoViewActivity;
import builders.are.we.keyplan.model.TmPhoto;
import builders.are.we.waf.GsonBuilder;
import builders.are.we.waf.adapter.PhotoAdapterInterface;
import builders.are.we.waf.view.ManagedNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> implements PhotoAdapterInterface {

    private final ImageLoader mImageLoader;
    /**
     * Replaced by reference in setPhotos, so the caller's list and this adapter share one
     * instance.
     */
    private ArrayList<TmPhoto> mPhotos;
    private final Context mContext;
    private boolean mIsEditMode;
    /**
     * Serialized copy of the whole list, taken at setPhotos time. Changes to the list after that
     * call are not in it until setPhotos runs again.
     */
    private String mJsonString;

    public PhotoAdapter(Context context, ImageLoader imageLoader, boolean isEditMode) {
        mImageLoader = imageLoader;
        mPhotos = new ArrayList<>();
        mContext = context;
        mIsEditMode = isEditMode;
    }

    /**
     * Package-private shortcut that starts the adapter outside edit mode.
     */
    PhotoAdapter(Context context, ImageLoader imageLoader) {
        this(context, imageLoader, false);
    }

    public void setPhotos(ArrayList<TmPhoto> photos) {
        mPhotos = photos;
        // Serialized once here and reused by every row's click listener.
        mJsonString = GsonBuilder.getGson().toJson(mPhotos);
        notifyDataSetChanged();
    }

    /**
     * No rebind is needed here, because each click listener reads mIsEditMode when the tap happens
     * and not when the row was bound.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    @Override
    public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoAdapter.ViewHolder holder, int position) {
        final TmPhoto photo = mPhotos.get(position);
        if (photo != null) {
            // The dirty marker shows only for photos that are new or modified since loading.
            holder.mImageView.setVisibility(photo.getIsModified() || photo.getIsNew() ? View.VISIBLE : View.GONE);
            if (photo.isLocal()) {
                // The file is decoded at full size on the binding thread; decodeFile yields null
                // if the file can't be read.
                holder.mNetworkImageView.setLocalImageBitmap(BitmapFactory.decodeFile(photo.getUrl()));
                holder.mProgressBar.setVisibility(View.GONE);
            } else {
                // Records the position this holder was bound for, so a later load callback can
                // tell whether the holder still shows the same item.
                holder.mProgressBar.setTag(position);
                final ProgressBar progressBar = holder.mProgressBar;
                progressBar.setVisibility(View.VISIBLE);
                // If the network load fails, this placeholder replaces the image.
                holder.mNetworkImageView.setErrorImageResId(R.drawable.ic_image_empty_24dp);

                // The observer is replaced on each rebind, so only the latest bind's callbacks
                // reach this holder.
                holder.mNetworkImageView.setResponseObserver(new ManagedNetworkImageView.ResponseObserver() {
                    @Override
                    public void onError() {
                        hideLoader();
                    }

                    @Override
                    public void onSuccess() {
                        hideLoader();
                    }

                    void hideLoader() {
                        //if the current viewHolder is the one that is loading
                        if ((int) progressBar.getTag() == holder.getAdapterPosition()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                holder.mNetworkImageView.setImageUrl(photo.getUrl(), mImageLoader);
            }
        }

        // A listener is attached even when the photo is null; in that case tapping does nothing.
        holder.getView().setOnClickListener(view -> {
            if (photo != null) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                // The viewer gets the full list, the tapped photo's id to start on, and whether
                // deleting is allowed.
                intent.putExtra("modelsJson", mJsonString);
                intent.putExtra("photoId", photo.getTmPhotoId());
                intent.putExtra("allowDelete", mIsEditMode);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ManagedNetworkImageView mNetworkImageView;
        final ProgressBar mProgressBar;
        final ImageView mImageView;
        private final View mView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            // The image view id comes from the library module's resources, not this app's R.
            mNetworkImageView = (ManagedNetworkImageView) view.findViewById(builders.are.we.waf.R.id.image);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            mImageView = (ImageView) view.findViewById(R.id.isDirtyImageView);
            // Hidden by default until onBindViewHolder decides from the photo's flags.
            mImageView.setVisibility(View.GONE);
        }

        public View getView() {
            return mView;
        }
    }
}
