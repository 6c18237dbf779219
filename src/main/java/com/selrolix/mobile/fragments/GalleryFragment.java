/*
 * Lists JPEG images from the device's external media store, newest first, in a grid, and lets the
 * user toggle each image's selection in the hosting ImagePickerActivity. A loader queries the
 * content resolver in the background and swaps the cursor into a CursorAdapter. For each row,
 * bindView turns the file path into a URI, highlights images that are already selected and loads
 * the thumbnail with Glide. Each cell carries a ViewHolder tag holding its ImagePickerInfo, which
 * the click listener uses to add or remove the image. The host must be an ImagePickerActivity,
 * since onCreateView casts to it.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ImagePickerActivity;
import com.selrolix.mobile.imagePicker.ImagePickerInfo;
import com.selrolix.mobile.loaders.SimpleCursorLoader;
import com.selrolix.mobile.network.ImageHelper_;

import timber.log.Timber;

public class GalleryFragment extends Fragment
{
    /**
     * Created in onCreateView, before onViewCreated starts the loader that fills it.
     */
    private ImageGalleryAdapter mGalleryAdapter;

    private ImagePickerActivity mActivity;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // restartLoader discards any earlier result and queries again each time the view is
        // created; id 9 identifies the loader within this fragment's loader manager.
        getLoaderManager().restartLoader(9, null, mImageLoaderCallbacks);
    }



    protected final LoaderManager.LoaderCallbacks<Cursor> mImageLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
        {
            return new SimpleCursorLoader(getActivity())
            {
                @Override
                public Cursor loadInBackground()
                {
                    // Runs off the main thread; a null result from a failed query reaches
                    // onLoadFinished as a null cursor.
                    return getGalleryImageCursor();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor imageInfosCursor)
        {
            // A null cursor leaves the grid empty.
            mGalleryAdapter.swapCursor(imageInfosCursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }
    };

    private Cursor getGalleryImageCursor()
    {
        try
        {
            String[] projection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA, };

            // Only image/jpeg rows are returned, so other formats such as PNG never appear.
            String selection = MediaStore.Images.Media.MIME_TYPE + "= 'image/jpeg'";

            // Sorted newest first by DATE_ADDED; of the three projected columns, bindView reads
            // only DATA.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

            if (cursor != null)
            {
                return cursor;
            }
        } catch (Exception e)
        {
            // Any query exception is logged and turned into a null result.
            Timber.e(e, "Gallery Fragment Issue");
        }
        return null;
    }

    /**
     * Attached to each cell as its tag by bindView, so the click handler can tell which image a
     * cell shows.
     */
    public class ViewHolder
    {
        private ImagePickerInfo mImagePickerInfo;
        private ImageView mThumbnail;

        ImagePickerInfo getImagePickerInfo()
        {
            return mImagePickerInfo;
        }

        void setImagePickerInfo(ImagePickerInfo imagePickerInfo)
        {
            this.mImagePickerInfo = imagePickerInfo;
        }

        ImageView getThumbnail()
        {
            return this.mThumbnail;
        }

        void setThumbnail(ImageView imageView)
        {
            this.mThumbnail = imageView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        mGalleryAdapter = new ImageGalleryAdapter(getActivity(), null);

        GridView gridView = (GridView) rootView.findViewById(R.id.galleryImagesGridView);
        mActivity = ((ImagePickerActivity) getActivity());

        gridView.setAdapter(mGalleryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // bindView sets this tag, so every bound cell has a holder.
                ViewHolder viewHolder = (ViewHolder) view.getTag();

                // Clicking toggles the image: an unselected one is added and highlighted, a
                // selected one is removed and unhighlighted; an image whose URI is null cannot be
                // selected.
                if (!(mActivity.containsImage(viewHolder.getImagePickerInfo())))
                {
                    if (viewHolder.getImagePickerInfo().getUri() != null)
                    {
                        mActivity.addImage(viewHolder.getImagePickerInfo());
                        ((FrameLayout) view).setForeground(getResources().getDrawable(R.drawable.image_selected_foreground));
                    }
                } else
                {
                    mActivity.removeImage(viewHolder.getImagePickerInfo());
                    ((FrameLayout) view).setForeground(null);
                }
            }
        });


        return rootView;
    }

    public class ImageGalleryAdapter extends CursorAdapter
    {
        ImageGalleryAdapter(Context context, Cursor cursor)
        {
            super(context, cursor, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // The cell layout's root must be a FrameLayout, because bindView and the click handler
            // cast to it to set the highlight.
            return LayoutInflater.from(context).inflate(R.layout.view_image_picker_cell, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // DATA holds a file path such as /sdcard/DCIM/a.jpg; the leading slash marks it as a
            // path, and it is turned into a FileProvider URI so selection checks and loading use
            // that form.
            Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

            // If uri is a file path, create file provider uri for it
            if (uri.toString().startsWith("/"))
            {
                uri = ImageHelper_.getInstance_(context).getUriFromFileProvider(uri);
            }

            ImagePickerInfo imagePickerInfo = new ImagePickerInfo(uri,false);

            // Selection state is read from the activity on every bind, so recycled cells show the
            // correct highlight.
            boolean containsImage = (mActivity.containsImage(imagePickerInfo));

            ((FrameLayout) view).setForeground(containsImage ? getResources().getDrawable(R.drawable.image_selected_foreground) : null);

            // A new holder is built on every bind, so the tag always describes the current row.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setThumbnail((ImageView) view.findViewById(R.id.imagePickerCellThumbnail));

            // Disk caching is off; a half-size thumbnail shows first while the full image loads
            // into the cell.
            Glide.with(context)
                    .load(imagePickerInfo.getUri())
                    .placeholder(R.drawable.placeholder_228x228)
                    .dontAnimate()
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.getThumbnail());


            viewHolder.setImagePickerInfo(imagePickerInfo);

            view.setTag(viewHolder);
        }
    }

}
