/*
 * Decides whether network work should run by combining an offline-mode preference, Android's
 * active network info, and a cached result of pinging a fixed host. shouldPerformNetworkOperation
 * is the decision point and also triggers the periodic ping through verifyInternetConnection,
 * which updates mIsOnline for later calls. Registered NetworkStatusChangeListeners are told online
 * or offline when notifyListeners runs, and the listener set is guarded by a lock shared by all
 * instances.
 */
package com.selrolix.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrolix.mobile.preferences.DefaultPreferences_;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class PrmConnectivityManager
{
    DefaultPreferences_ mPrefs;

	/**
	 * Starts true so checks rely on network info alone until a ping says otherwise.
	 */
	private boolean mIsOnline = true;
	private int mCheckCount = 0;

	/**
	 * Static, so every instance serializes listener changes and notifications through one lock.
	 */
	private static final Lock mLock = new ReentrantLock();
	private final HashSet<NetworkStatusChangeListener> mNetworkStatusChangeListeners = new HashSet<>();

	private final ConnectivityManager mConnectivityManager;

	public PrmConnectivityManager(Context context)
	{
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**Notify the listeners of the current network state.
     * This method is called from the BroadcastReceiver that listens for network events notifications.
     * */
    public void notifyListeners()
    {
    	final Lock lock = mLock;
    	lock.lock();
    	try
    	{
	    	for(NetworkStatusChangeListener listener: mNetworkStatusChangeListeners)
	    	{
	    		// Evaluated once per listener, so each listener notified also advances the ping
	    		// counter.
	    		if(shouldPerformNetworkOperation())
	    			listener.isOnline();
	    		else
	    			listener.isOffline();
	    	}
    	}
    	finally
    	{
    		lock.unlock();
    	}
    }

    public boolean shouldPerformNetworkOperation()
    {
    	return shouldPerformNetworkOperation(false);
    }

	public boolean shouldPerformNetworkOperation(boolean ignoreOfflineMode)
	{
		if(!ignoreOfflineMode)
		{
			// Offline mode overrides any connectivity unless the caller passes ignoreOfflineMode.
			if(mPrefs.offlineMode().get())
				return false;
		}
        boolean canSync = false;
        NetworkInfo active = mConnectivityManager.getActiveNetworkInfo();
        boolean hasConnection = active != null && active.isConnectedOrConnecting();
        verifyInternetConnection(hasConnection);
        // mIsOnline may come from an earlier ping, since a subclass can run
        // verifyInternetConnection asynchronously.
        if(hasConnection && mIsOnline)
            canSync = true;
        return canSync;
	}

    public void addStatusChangeListener(NetworkStatusChangeListener listener)
    {
    	final Lock lock = mLock;
    	lock.lock();
    	try
    	{
    		mNetworkStatusChangeListeners.add(listener);
    	}
    	finally
    	{
    		lock.unlock();
    	}
    }

    public void removeStatusChangeListener(NetworkStatusChangeListener listener)
    {
    	final Lock lock = mLock;
    	lock.lock();
    	try
    	{
    		mNetworkStatusChangeListeners.remove(listener);
    	}
    	finally
    	{
    		lock.unlock();
    	}
    }

    // Pings a host to check whether the internet is actually reachable.
    void verifyInternetConnection(boolean hasConnection)
    {
        if(weShouldTryPing(hasConnection))
        {
            try
            {
                Process ping = Runtime.getRuntime().exec("/system/bin/ping -c 1 connectivity-check.example");
                // Exit code 0 means the host answered; on an exception mIsOnline keeps its
                // previous value.
                mIsOnline = ping.waitFor() == 0;
                ping.destroy();
            }catch(InterruptedException | IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private boolean weShouldTryPing(boolean hasConnection)
    {
        if(!hasConnection || App.isRobolectric())
            return false;
        // mCheckCount increments on every call that has a connection, whatever mIsOnline is. While
        // online, counts 0, 5, 10 and so on ping and the others do not; while offline, every call
        // pings until one succeeds.
        if((mCheckCount++ % 5) == 0 && mIsOnline)
            return true;
        if(!mIsOnline)
        {
            Timber.i("Can't reach the internet. But there is network connectivity...");
            return true;
        }
        return false;
    }
}
