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

import java.util.List;

import timber.log.Timber;

/**
 * The app as a test finds it: this test's application pointed at the stub server (started once), with the
 * beans of earlier tests forgotten; signIn leaves what LoginActivity leaves after a sign-in.
 */
public final class TestApp {
    private static String sRoot;

    public static Context start() throws Exception {
        if (sRoot == null) {
            sRoot = "http://127.0.0.1:" + StubServer.start(0);
        }
        // keep the log trees this application planted, forget the beans and trees of earlier tests
        List<Timber.Tree> forest = Timber.forest();
        Beans.reset();
        for (Timber.Tree tree : forest.subList(Math.max(0, forest.size() - (BuildConfig.DEBUG ? 2 : 1)), forest.size())) {
            Timber.plant(tree);
        }
        Context app = RuntimeEnvironment.getApplication();
        new DefaultPreferences_(app).edit().baseUrl().put(sRoot).baseApiUrl().put(sRoot + "/api/v1")
                .identityServerUrl().put(sRoot).apply();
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
