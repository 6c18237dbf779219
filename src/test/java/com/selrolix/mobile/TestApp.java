package com.selrolix.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.selrolix.mobile.busi.UserBusi_;
import com.selrolix.mobile.data.User;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.network.oauth.Token;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * The app as a test finds it: this test's application pointed at a stub server of its own, with the
 * beans of earlier tests forgotten; signIn leaves what LoginActivity leaves after a sign-in.
 */
public final class TestApp {
    private static Context sApp;

    public static Context start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (app == sApp) {
            return app;
        }
        sApp = app;
        String root = "http://127.0.0.1:" + StubServer.start(0);
        // forget the beans and log trees of earlier tests
        Host.reset();
        // the statics that live as long as the process, which a test's application does not
        for (String[] field : new String[][]{{"syncAdapter.SyncService", "sSyncAdapter"},
                {"network.ImageHelper", "sPrmAccountManager"}, {"busi.ItemIconProvider", "sItemIconProvider"},
                {"FormMaster", "sFormDataProvider"}}) {
            Field statik = Class.forName("com.selrolix.mobile." + field[0]).getDeclaredField(field[1]);
            statik.setAccessible(true);
            statik.set(null, null);
        }
        // the trees App.onCreate planted, built again: its local log tree took the database of the earlier test's beans
        if (BuildConfig.DEBUG) {
            Timber.plant(new Timber.DebugTree());
        }
        Constructor<?> localLog = Class.forName("com.selrolix.mobile.utils.App$LogRepositoryTree")
                .getDeclaredConstructor(Context.class);
        localLog.setAccessible(true);
        Timber.plant((Timber.Tree) localLog.newInstance(app));
        new DefaultPreferences_(app).edit().baseUrl().put(root).baseApiUrl().put(root + "/api/v1")
                .identityServerUrl().put(root).apply();
        return app;
    }

    public static void signIn(Context app, String login, String password) {
        Token token = PrmNet_.getInstance_(app).getAccessToken(login, password, null);
        Account account = new Account(login, "selrolix.com");
        AccountManager accountManager = AccountManager.get(app);
        accountManager.addAccountExplicitly(account, token.getRefreshToken(), null);
        accountManager.setAuthToken(account, "oauth", token.getAccessToken());
        new DefaultPreferences_(app).edit().name()
                .put(PrmNet_.getInstance_(app).getInstanceUser(token.getAccessToken()).getName()).apply();
        UserBusi_.getInstance_(app).saveUser(new User(login));
    }
}
