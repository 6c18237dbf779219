/*
 * Backs a spinner with a list of PrmEntity objects and finds an entry's position from its string
 * id.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selrolix.mobile.data.PrmEntity;

import java.util.List;

public class PrmEntitySpinnerAdapter<T extends PrmEntity> extends ArrayAdapter<T> {

    public PrmEntitySpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    String getPrmEntityId(int position) {
        T prmEntity = this.getItem(position);
        return prmEntity != null ? prmEntity.getId() : null;
    }

    /**
     * Scans positions in order and returns the first match, or -1 if there is none. Items with a
     * null id never match, and a null argument throws NullPointerException.
     */
    public int getPositionByPrmEntityId(String prmEntityId) {
        for (int i = 0; i < this.getCount(); i++) {
            if (prmEntityId.equals(this.getPrmEntityId(i))) {
                return i;
            }
        }

        return -1;
    }

}
