/*
 * On each received broadcast, pushes the current online or offline state to every listener
 * registered with the shared PrmConnectivityManager_.
 */
package com.selrolix.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PrmConnectivityManager_ mgr = PrmConnectivityManager_.getInstance_(context);
        mgr.notifyListeners();
    }

}
