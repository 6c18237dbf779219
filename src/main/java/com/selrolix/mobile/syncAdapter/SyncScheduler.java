/*
 * Starts sync-adapter runs through PrmAccountManager, queuing requests that arrive while a sync is
 * in progress and replaying them once it ends. The ContentResolver status callback flips mSyncing
 * on active and inactive transitions, informs StatusListeners, and on each finish sends the oldest
 * queued request. sync and syncImagesOnly check connectivity only for requests sent immediately;
 * queued ones are sent later without a new check. scheduleSyncWhenBackOnline registers a network
 * listener that calls sync on going online and unregisters itself about two seconds later.
 */
package com.selrolix.mobile.syncAdapter;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.AsyncTask;

import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.utils.App;
import com.selrolix.mobile.utils.NetworkStatusChangeListener;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

public class SyncScheduler implements SyncStatusObserver
{
	private boolean mSyncing = false;

	private final List<StatusListener> mStatusListeners;
	/**
	 * Insertion-ordered and deduplicated by SyncOptions.equals, so an identical request repeated
	 * during a sync is queued once.
	 */
	private final LinkedHashSet<SyncOptions> mSyncQueue;

	PrmAccountManager mPrmAccountManager;

	PrmConnectivityManager mPrmConnectivityManager;

	public SyncScheduler()
	{
		mStatusListeners = new ArrayList<>();
		mSyncQueue = new LinkedHashSet<>();

		// Skipped under Robolectric, so in tests mSyncing only changes when onStatusChanged is
		// called directly.
		if(!App.isRobolectric())
        {
            ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
        }
	}

	public void scheduleSyncWhenBackOnline()
	{
		mPrmConnectivityManager.addStatusChangeListener(new NetworkStatusChangeListener()
		{
			@Override
			public void isOnline()
			{
				Timber.e("SELROLIX-SYNC = BACK ONLINE");
				sync();

				// Unregister this listener after a short delay.
				new AsyncTask<NetworkStatusChangeListener, Void, Void>(){
					@Override
					protected Void doInBackground(NetworkStatusChangeListener... params) {
						try
						{
							Thread.sleep(2000);
						}catch(InterruptedException e)
						{
							e.printStackTrace();
						}
						mPrmConnectivityManager.removeStatusChangeListener(params[0]);
						return null;
					}
				}.execute(this);
			}

			@Override
			public void isOffline()
			{
			}
		});
	}

	public boolean sync()
	{
		return sync(false, false);
	}

	public boolean sync(boolean resetDirtyProjects, boolean syncProjectSummaries)
	{
		SyncOptions options = new SyncOptions();
		options.setSyncProjects(true);
		options.setSyncProjectSummaries(syncProjectSummaries);
		options.setResetProjectDirtyFlag(resetDirtyProjects);

		// The connectivity result is returned even when the request is only queued, so true does
		// not mean a sync was requested now.
		boolean result = mPrmConnectivityManager.shouldPerformNetworkOperation();
		if(!mSyncing)
		{
			if(result)
				mPrmAccountManager.requestSync(options);
		}
		else
		{
			mSyncQueue.add(options);
		}
		return result;
	}

    public void syncImagesOnly()
    {
        SyncOptions options = new SyncOptions();
        options.setImagesOnly(true);

        if(!mSyncing)
        {
            if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                mPrmAccountManager.requestSync(options);
            }
        }
        else
        {
            mSyncQueue.add(options);
        }
    }

	/**This is the event handler we registered above to listen for changes in the sync-adapter state.
	 */
	@Override
    public void onStatusChanged(int which)
    {
		// Asks the account manager for the actual state instead of using which, and acts only on
		// transitions so repeated callbacks do not renotify listeners.
		boolean syncing = mPrmAccountManager.syncStatus();
    	if(syncing)
    	{
    		if(!mSyncing)
    		{
    			mSyncing = true;
    			notifyStatusListeners(mSyncing);
    		}
    	}
    	else
    	{
    		if(mSyncing)
    		{
	    		mSyncing = false;
	    		notifyStatusListeners(mSyncing);
	    		// Runs only when a sync finishes; the request it sends starts a new sync whose end
	    		// sends the next queued one.
	    		processSyncQueue();
    		}
    	}
    }

	private void processSyncQueue()
	{
		for(Iterator<SyncOptions> iter = mSyncQueue.iterator(); iter.hasNext();)
		{
			SyncOptions options = iter.next();
			// Removing then breaking sends just the first queued request, and the iterator is not
			// advanced after the removal. Example: with A and B queued, A is sent now and B waits
			// until A's sync ends.
			mSyncQueue.remove(options);
			mPrmAccountManager.requestSync(options);
			break;
		}
	}

	private void notifyStatusListeners(boolean syncing)
	{
		for(StatusListener listener: mStatusListeners)
		{
			listener.onSyncStatusChanged(syncing);
		}
	}

	public void addStatusListener(StatusListener listener)
	{
		mStatusListeners.add(listener);
	}

	public void removeStatusListener(StatusListener listener)
	{
		mStatusListeners.remove(listener);
	}

	public interface StatusListener
	{
		public void onSyncStatusChanged(boolean syncing);
	}
}
