package com.selrolix.mobile.busi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.widget.ImageView;

import com.selrolix.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemIconProvider {

    private TypedArray mCategoryVectorDrawableArray;
    private TypedArray mEstimateTypeVectorDrawableArray;
    private List<String> mEstimateTypeArray;
    private TypedArray mItemIconColorArray;

    private HashMap<String, Integer> mItemIconCategoryMap;
    private static ItemIconProvider sItemIconProvider = null;

    private ItemIconProvider() {
    }

    public static ItemIconProvider getInstance(final Context activityContext) {
        if (sItemIconProvider == null) {
            sItemIconProvider = setupItemIconProvider(activityContext);
        }
        return sItemIconProvider;
    }

    private static ItemIconProvider setupItemIconProvider(final Context context) {
        ItemIconProvider itemIconProvider = new ItemIconProvider();
        Resources resources = context.getResources();
        String[] iconDictionary = resources.getStringArray(R.array.item_icon_dictionary);
        String[] estimateTypeIconDictionary = resources.getStringArray(R.array.estimate_type_icon_dictionary);
        itemIconProvider.mEstimateTypeVectorDrawableArray = resources.obtainTypedArray(R.array.estimate_type_icon_array);
        itemIconProvider.mCategoryVectorDrawableArray = resources.obtainTypedArray(R.array.item_icon_array);
        itemIconProvider.mItemIconColorArray = resources.obtainTypedArray(R.array.item_icon_colors);

        itemIconProvider.mItemIconCategoryMap = new HashMap<>();
        for (String iconReference : iconDictionary) {
            String[] iconValues = iconReference.split(",");
            itemIconProvider.mItemIconCategoryMap.put(iconValues[0], Integer.parseInt(iconValues[1]));
        }

        itemIconProvider.mEstimateTypeArray = new ArrayList<>();
        for (String iconReference : estimateTypeIconDictionary) {
            String[] iconValues = iconReference.split(",");
            itemIconProvider.mEstimateTypeArray.add(iconValues[0]);
        }
        return itemIconProvider;
    }

    public int bindLineItemVector(ImageView itemImageView, String category) {
        /*
         * This determines which vector drawable should be used depending on a set of rules.
         * If the category doesn't exist in our mapping of categories, we show the PRM default icon.
         * If the category exists, check the index of the icon to use.
         * If the index of the icon to use isn't valid(-1), we show the PRM default icon.
         * If after all of this validation checks, the icon index is valid, we use the category's index.
         * Finally, update the icon with the determined index and also return the color to use for the icon.
         */
        int iconIndex;
        if (!(mItemIconCategoryMap.containsKey(category))) {
            iconIndex = mItemIconCategoryMap.get("PRM");
        } else {
            iconIndex = mItemIconCategoryMap.get(category);
            if (iconIndex == -1) {
                iconIndex = mItemIconCategoryMap.get("PRM");
            }
        }

        itemImageView.setImageResource(
                mCategoryVectorDrawableArray.getResourceId(iconIndex, 1));
        return mItemIconColorArray.getColor(iconIndex, 0);
    }

    public void bindEstimateTypeVector(ImageView itemImageView, String category) {
        /*
         * This determines which vector drawable should be used for the estimate type.
         * If the estimate type isn't in our list, we use the default icon after the listed estimate types.
         */
        int iconIndex = mEstimateTypeArray.indexOf(category);
        if (iconIndex == -1) {
            iconIndex = mEstimateTypeArray.size();
        }

        itemImageView.setImageResource(
                mEstimateTypeVectorDrawableArray.getResourceId(iconIndex, mEstimateTypeArray.size()));
    }

    public void setAsInvalid(ImageView itemImageView) {
        itemImageView.setImageResource(R.drawable.ic_invalid);
    }
}
