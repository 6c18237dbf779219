package com.selrolix.mobile.data;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.busi.PriceListItemBusi;

import java.util.List;

public class PriceListItem extends BaseLineItem {

    private String activity;
    private Double popularity = 0.0;
    private List<Activity> activities;

    /**
     * Returns a list of possible activities for this price list item.
     *
     * @return The activities list
     */
    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    public String getActivity() {
        return activity;
    }

    /**
     * Assigns the activity only if it matches one of the item's activities or is a valid
     * compound activity; the activity symbol is updated along with it.
     */
    public void setActivity(String activity) {
        if (activity == null) {
            return;
        }
        Preconditions.checkNotNull(activities);
        boolean canAssign = false;
        for (Activity act : activities) {
            if (act.getName() == null) {
                act.setName(Activity.getActivityName(act.getSymbol()));
            }
            if (act.getSymbol().equals(activity)) {
                canAssign = true;
            }
        }

        if (canAssign || PriceListItemBusi.isValidCompoundActivity(this, activity.charAt(0))) {
            this.activity = activity;
            setActivitySymbol(activity);
        }
    }

}
