/*
 * Wraps one Group for data binding, passing its dimension and notes through and formatting its
 * subtotal as US currency.
 */
package com.selrolix.mobile.vm;

import android.databinding.BaseObservable;

import com.selrolix.mobile.data.Group;

import java.text.NumberFormat;
import java.util.Locale;

public class GroupViewModel extends BaseObservable {

    private static final NumberFormat sFormatter = NumberFormat.getCurrencyInstance(Locale.US);

    private final Group mGroup;

    public GroupViewModel(Group group) {
        mGroup = group;
    }

    public String getDimension() {
        return mGroup.getDimension();
    }

    /**
     * Formatted on every read, so a subtotal of 42 shows as "$42.00".
     */
    public String getSubtotal() {
        return sFormatter.format(mGroup.getSubtotal());
    }

    public String getNotes() {
        return mGroup.getNotes();
    }

}
