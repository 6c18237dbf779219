/*
 * Reads the form rows tied to one profile and builds bare ProfileForm objects from a map of form
 * id lists. Queries go through the base repository's query builder, while getSimpleListFromMap
 * only builds objects in memory and never reads the database.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.ProfileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFormRepository extends EntityRepository<ProfileForm> {

    public ProfileFormRepository(Context context) {
        super(context, ProfileForm.class);
    }

    public List<ProfileForm> getProfileForms(int profileId) {

        // Results are sorted by formName, so callers get forms alphabetically rather than in
        // insertion order.
        return query()
                .withSelection("profileId =?", Integer.toString(profileId))
                .orderBy("formName")
                .list();
    }

    /**
     * Flattens every id list in the map into one list of distinct ids, kept in first-seen order;
     * the map keys are ignored. E.g. {1:[a,b], 2:[b,c]} gives forms a, b, c, though order across
     * keys follows HashMap iteration.
     */
    public List<ProfileForm> getSimpleListFromMap(HashMap<Integer, ArrayList<String>> profileFormMap) {
        List<ProfileForm> profileForms = new ArrayList<ProfileForm>();
        List<String> formIds = new ArrayList<String>();
        for (Map.Entry<Integer, ArrayList<String>> entry : profileFormMap.entrySet()) {
            ArrayList<String> val = entry.getValue();
            for (String id : val) {
                // contains scans the whole list, so this step grows with the square of the id
                // count.
                if (!formIds.contains(id)) {
                    formIds.add(id);
                }
            }
        }

        for (String id : formIds) {
            ProfileForm form = new ProfileForm(id);
            form.setFormId(id);
            profileForms.add(form);
        }
        return profileForms;
    }
}
