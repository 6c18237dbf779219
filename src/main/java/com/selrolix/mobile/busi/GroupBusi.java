/*
 * Manages a project's groups through GroupRepository. It creates groups with unique generated
 * names, using the first entry of the dimensions array as the dimension, and stores them. It can
 * mark groups deleted or restore them, and it reads counts, cursors and subtotals. To build a
 * name, it takes the project's group count and steps upward until isGroupNameValid finds a name
 * that no group in the project already uses.
 */
package com.selrolix.mobile.busi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selrolix.mobile.R;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.repository.GroupRepository;

import java.util.List;

public class GroupBusi {

    private final GroupRepository mGroupRepository;
    private final Context mContext;

    GroupBusi(Context context) {
        mContext = context;
        mGroupRepository = new GroupRepository(context);
    }

    public Group addGroup(long projectId) {
        Group group = generateNewGroup(projectId);
        mGroupRepository.put(group);
        return group;
    }

    public void updateGroup(ContentValues values) {
        mGroupRepository.update(values);
    }

    public void deleteGroup(Group group) {
        mGroupRepository.markDeleted(group);
    }

    public void unDeleteGroup(Group group) {
        mGroupRepository.unDelete(group);
    }

    /**
     * Creates a group name of the format Group # where # is a number starting after the current group count.
     * There can be holes when a group is deleted
     * i.e if there are groups named Group 1 .. Group 5 and Group 3 is deleted, we don't refill Group 3
     */
    private String generateNewGroupName(long projectId) {
        // The search starts just above the current count. Example: a project with 5 groups first
        // tries "Group 6"; if a group with that name exists, it tries "Group 7".
        long groupCount = getGroupCount(projectId);
        String newGroupName;

        do {
            groupCount++;
            newGroupName = "Group " + groupCount;
        } while (!isGroupNameValid(newGroupName, "", projectId));

        return newGroupName;
    }

    public void updateGroupRemoteId(Group localGroup) {

        String tempId = localGroup.getTempId();

        // A group with no tempId causes no database write.
        if (tempId != null) {
            ContentValues values = mGroupRepository.getTempIdUpdateValues(tempId, localGroup.getId());
            mGroupRepository.update(values);
        }
    }

    /**
     * A null or empty name is invalid. A name equal to origName is valid without any lookup, so a
     * group can keep its own name. Any other name is invalid if another group in the project
     * already has it.
     */
    public boolean isGroupNameValid(String newGroupName, String origName, long projectId) {
        if (TextUtils.isEmpty(newGroupName))
            return false;

        if (!newGroupName.equals(origName)) {
            Group group = mGroupRepository.getGroupWithName(projectId, newGroupName);
            if (group != null)
                return false;
        }
        return true;
    }

    public int getGroupCount(long projectId) {
        Cursor cursor = getGroupCursor(projectId);
        // The finally block closes the cursor even if getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an open cursor, and the caller must close it, as getGroupCount does.
     */
    public Cursor getGroupCursor(long projectId) {
        return mGroupRepository.getProjectGroups(projectId).getCursor();
    }

    public Group getGroup(long id) {
        return mGroupRepository.getGroupWithSubtotal(id);
    }

    private String getDefaultDimension() {
        String[] dim = mContext.getResources().getStringArray(R.array.dimensions_array);
        // The dimensions array must have at least one entry, or this index throws.
        return dim[0];
    }

    /**
     * Creates a group with a new name for the given project
     */
    private Group generateNewGroup(Long projectId) {
        String newGroupName = generateNewGroupName(projectId);
        Group group = createGroup(newGroupName);
        group.setProjectId(projectId);
        return group;
    }

    private Group createGroup(String groupName){
        Group group = new Group();
        group.setName(groupName);
        group.setDimension(getDefaultDimension());
        return group;
    }

    /**
     * Uses a fixed name, checks no existing names and sets no project id.
     */
    Group createDefaultGroup() {
        return createGroup("Group 1");
    }

    public List<Group> getGroupsWithSubtotal(long id) {
        return mGroupRepository.getGroupsWithSubtotal(id);
    }
}
