/*
 * Holds a set of sync-type keys that says which parts of a sync to run, and carries it through an
 * Android Bundle. Setters add or remove a key, getters test membership, writeToBundle stores each
 * present key as true, and the Bundle constructor rebuilds the set from the keys listed in
 * ALL_TYPES. Equality and hash code come from the key set alone, so two instances with the same
 * flags are interchangeable in hash collections.
 */
package com.selrolix.mobile.syncAdapter;

import android.os.Bundle;

import java.util.HashSet;

import timber.log.Timber;

public class SyncOptions
{
	public static class SyncType
	{
		private static final String SYNC_ALL_INSTANCE_DATA = "ALL_INSTANCE_DATA";
		private static final String SYNC_PROJECTS = "PROJECTS";
		private static final String SYNC_PROJECT_SUMMARIES = "PROJECT_SUMMARIES";
		private static final String SYNC_ESTIMATORS = "ESTIMATORS";
		private static final String SYNC_ESTIMATE_TYPES = "ESTIMATE_TYPES";
		private static final String SYNC_PROFILES = "PROFILES";
		private static final String SYNC_INSTANCE_FORMS = "FORMS";
		private static final String SYNC_NEW_PUBLISHED_FORM = "NEW_PUBLISHED_FORM";
		private static final String SYNC_FORM_UNPUBLISHED = "FORM_UNPUBLISHED";
		private static final String DOWNLOAD_PROJECTS = "DOWNLOAD_PROJECTS";
		private static final String SEND_CHECK_IN_SUBMISSION_INFO = "SEND_CHECK_IN_SUBMISSION_INFO";
		private static final String RESET_DIRTY_PROJECT_FLAG = "RESET_DIRTY_PROJECT_FLAG";
		private static final String IMAGES_ONLY = "IMAGES_ONLY";

	    /**
	     * These are the only keys readFromBundle looks for, so any new type must be added here or
	     * it is lost on a Bundle round trip.
	     */
	    public static final String[] ALL_TYPES = new String[]
	    {
	    	SYNC_ALL_INSTANCE_DATA,
	    	SYNC_PROJECTS,
	    	SYNC_PROJECT_SUMMARIES,
	    	SYNC_ESTIMATORS,
	    	SYNC_ESTIMATE_TYPES,
	    	SYNC_PROFILES,
	    	SYNC_INSTANCE_FORMS,
	    	SYNC_NEW_PUBLISHED_FORM,
	    	SYNC_FORM_UNPUBLISHED,
	    	DOWNLOAD_PROJECTS,
	    	SEND_CHECK_IN_SUBMISSION_INFO,
	    	RESET_DIRTY_PROJECT_FLAG,
	    	IMAGES_ONLY
	    };
	}

    /**
     * Sized to the number of known types, since the setters can only add keys from that list.
     */
    private final HashSet<String> mOptions = new HashSet<String>(SyncType.ALL_TYPES.length);

    public SyncOptions()
    {}

	public SyncOptions(Bundle bundle)
	{
		readFromBundle(bundle);
	}

    public boolean syncEstimators()
    {
    	return mOptions.contains(SyncType.SYNC_ESTIMATORS);
    }

    public boolean syncEstimateTypes()
    {
        return mOptions.contains(SyncType.SYNC_ESTIMATE_TYPES);
    }

    public boolean syncProfiles()
    {
    	return mOptions.contains(SyncType.SYNC_PROFILES);
    }

    public boolean syncInstanceForms()
    {
    	return mOptions.contains(SyncType.SYNC_INSTANCE_FORMS);
    }

    public boolean syncFormUnpublished()
    {
        return mOptions.contains(SyncType.SYNC_FORM_UNPUBLISHED);
    }

    public boolean syncNewPublishedForm()
    {
    	return mOptions.contains(SyncType.SYNC_NEW_PUBLISHED_FORM);
    }

    public boolean syncProjects()
	{
		return mOptions.contains(SyncType.SYNC_PROJECTS);
	}

	/**
	 * Returns this so calls can be chained, unlike the other setters.
	 */
	public SyncOptions setSyncProjects(boolean syncProjects)
	{
        toggle(SyncType.SYNC_PROJECTS, syncProjects);
        return this;
	}

	public boolean syncProjectSummaries()
	{
		return mOptions.contains(SyncType.SYNC_PROJECT_SUMMARIES);
	}

	public void setSyncProjectSummaries(boolean syncProjectSummaries)
	{
		toggle(SyncType.SYNC_PROJECT_SUMMARIES, syncProjectSummaries);
	}

    public boolean downloadProjects()
    {
        return mOptions.contains(SyncType.DOWNLOAD_PROJECTS);
    }

    public void setDownloadProjects(boolean downloadProjects)
    {
        toggle(SyncType.DOWNLOAD_PROJECTS, downloadProjects);
    }

    public boolean resetProjectDirtyFlag()
    {
        return mOptions.contains(SyncType.RESET_DIRTY_PROJECT_FLAG);
    }

    public void setResetProjectDirtyFlag(boolean resetProjectDirtyFlag)
    {
        toggle(SyncType.RESET_DIRTY_PROJECT_FLAG, resetProjectDirtyFlag);
    }

    public boolean syncImagesOnly()
    {
        return mOptions.contains(SyncType.IMAGES_ONLY);
    }

    public void setImagesOnly(boolean imagesOnly)
    {
        toggle(SyncType.IMAGES_ONLY, imagesOnly);
    }


	/**
	 * Only present keys are written and absent ones are not removed, so writing into a Bundle that
	 * already holds keys from another instance yields the union of both sets when read back.
	 */
	public void writeToBundle(Bundle bundle)
	{
		for(String option: mOptions)
		{
			bundle.putBoolean(option, true);
		}
	}

	private void readFromBundle(Bundle bundle)
	{
	    for(String option: SyncType.ALL_TYPES)
		{
			// Presence alone counts: any non-null value under a known key, including false, turns
			// that type on.
			Object value = bundle.get(option);
			if(value != null)
			{
				mOptions.add(option);
				Timber.d("SyncOptions adding sync type: %s", option);
			}
		}
	}

	/**
	 * Adding a key already present or removing one that is absent leaves the set unchanged, so
	 * repeated setter calls have no further effect.
	 */
	private void toggle(String what, boolean set)
	{
		if(set)
			mOptions.add(what);
		else
			mOptions.remove(what);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SyncOptions that = (SyncOptions) o;

		// Example: instances given PROJECTS and IMAGES_ONLY in either order are equal, which lets
		// SyncScheduler's LinkedHashSet queue collapse identical requests.
		return mOptions.equals(that.mOptions);
	}

	@Override
	public int hashCode()
	{
		return mOptions.hashCode();
	}
}
