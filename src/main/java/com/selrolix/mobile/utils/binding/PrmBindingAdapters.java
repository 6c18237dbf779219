/*
 * Gives data binding two-way adapters for spinners and an image loader for ImageView. Each spinner
 * setter installs an item-selected listener that fires the binding's InverseBindingListener. The
 * binding then reads the value back through the matching getter: the PrmEntity id for
 * PrmEntitySpinnerAdapter spinners, or the item string for ArrayAdapter spinners. setImageUrl
 * hands the url to Glide, adding the API base url and headers for relative paths.
 */
package com.selrolix.mobile.utils.binding;

import android.content.Context;
import android.databinding.InverseBindingListener;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.selrolix.mobile.R;
import com.selrolix.mobile.adapters.PrmEntitySpinnerAdapter;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.PrmNet;

public class PrmBindingAdapters {
    public static void setPrmEntitySpinnerSelection(Spinner spinner, String newSelectedValue, final InverseBindingListener selectedPrmEntityIdAttrChanged) {
        // setOnItemSelectedListener replaces any earlier listener, so each binding pass leaves
        // exactly one, wired to the latest InverseBindingListener.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPrmEntityIdAttrChanged.onChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A null value leaves the current selection unchanged, and so does an adapter that is not
        // a PrmEntitySpinnerAdapter.
        if (newSelectedValue != null) {
            Adapter adapter = spinner.getAdapter();
            if (adapter instanceof PrmEntitySpinnerAdapter) {
                PrmEntitySpinnerAdapter prmEntitySpinnerAdapter = (PrmEntitySpinnerAdapter)adapter;
                // The position comes from the adapter's id lookup, and passing true animates the
                // change.
                spinner.setSelection(prmEntitySpinnerAdapter.getPositionByPrmEntityId(newSelectedValue), true);
            }
        }
    }

    public static String getPrmEntitySpinnerSelection(Spinner spinner) {
        // Expects the selected item to be a PrmEntity; the cast fails for any other type.
        PrmEntity selectedPrmEntity = (PrmEntity) spinner.getSelectedItem();
        return selectedPrmEntity.getId();
    }

    public static void setStringSpinnerSelection(Spinner spinner, String newSelectedValue, final InverseBindingListener selectedStringAttrChanged) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStringAttrChanged.onChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (newSelectedValue != null) {
            SpinnerAdapter adapter = spinner.getAdapter();
            // Only ArrayAdapter-backed spinners are updated; with any other adapter the selection
            // is left as it is.
            if (adapter instanceof ArrayAdapter) {
                ArrayAdapter<String> stringArrayAdapter = (ArrayAdapter<String>)adapter;
                // ArrayAdapter.getPosition searches with equals and returns -1 when the string is
                // not in the list.
                spinner.setSelection(stringArrayAdapter.getPosition(newSelectedValue));
            }
        }
    }

    public static String getStringSpinnerSelection(Spinner spinner) {
        return (String)spinner.getSelectedItem();
    }

    /**
     * Loads an image into the view. A url starting with "/" is resolved against the API base url and requested
     * with the API headers; any other url is loaded as given (a null one shows the placeholder).
     *
     * @param imageView
     * @param url
     */
    public static void setImageUrl(final ImageView imageView, String url) {
        Context context = imageView.getContext();

        // Only paths starting with "/" get the base url and headers; for example, "/images/7"
        // becomes the base API url followed by "/images/7".
        if (url != null && url.startsWith("/")) {
            GlideUrl realUrl = ImageHelper.addHeadersToRequest(PrmNet.getBaseApiUrl() + url);

            // The thumbnail is a 360×360 centre-cropped copy that is cached on disk in every form
            // and shown while the full image loads.
            DrawableRequestBuilder<GlideUrl> thumbnailRequest =
                    Glide.with(context)
                    .load(realUrl)
                    .placeholder(R.drawable.ic_rect)
                    .override(360, 360)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The full request uses the same placeholder and skips Glide's animation, so the image
            // replaces the thumbnail at once.
            Glide.with(context)
                    .load(realUrl)
                    .thumbnail(thumbnailRequest)
                    .placeholder(R.drawable.ic_rect)
                    .dontAnimate()
                    .into(imageView);
        } else {
            DrawableRequestBuilder<String> thumbnailRequest =
                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.ic_rect)
                            .override(360, 360)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(url)
                    .thumbnail(thumbnailRequest)
                    .placeholder(R.drawable.ic_rect)
                    .dontAnimate()
                    .into(imageView);
        }
    }
}
