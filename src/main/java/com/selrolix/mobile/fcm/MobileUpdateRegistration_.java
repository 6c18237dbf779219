/*
 * Subclass that builds a MobileUpdateRegistration from a Context, fills its injected preferences
 * and PrmNet fields, and runs register() off the calling thread. The constructor is private, so
 * getInstance_ is the way to get one, and each call makes a new instance.
 */
package com.selrolix.mobile.fcm;

import android.content.Context;

import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.BackgroundExecutor;

public final class MobileUpdateRegistration_
    extends MobileUpdateRegistration
{

    private Context context_;

    private MobileUpdateRegistration_(Context context) {
        super(context);
        context_ = context;
        // Runs after the super constructor, so the fields are set before getInstance_ returns the
        // instance.
        init_();
    }

    public static MobileUpdateRegistration_ getInstance_(Context context) {
        return new MobileUpdateRegistration_(context);
    }

    private void init_() {
        this.mPrefs = new DefaultPreferences_(context_);
        this.mPrmNet = PrmNet_.getInstance_(context_);
    }

    @Override
    void register() {
        // Queues the base register body on the background executor, so the caller returns without
        // waiting for the network post.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MobileUpdateRegistration_.super.register();
                } catch (final Throwable e) {
                    // A throwable from the body goes to the default uncaught-exception handler
                    // instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
