/*
 * Runs a sync when the system asks for one. It logs the account name and passes the request's
 * extras, read back as SyncOptions, to the shared SyncBusi_ instance.
 */
package com.selrolix.mobile.syncAdapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.selrolix.mobile.busi.SyncBusi_;

import timber.log.Timber;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Timber.i("PrmSync = Sync requested for %s", account.name);
        // AbstractThreadedSyncAdapter calls this on its own background thread, so the sync may
        // block.
        SyncBusi_.getInstance_(getContext()).sync(new SyncOptions(extras));
    }
}
