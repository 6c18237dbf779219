/*
 * Drives the account and network layer against Android's account store as Robolectric fakes it.
 * Each test starts from one account whose password holds the refresh token and whose auth token
 * holds the access token. The first test stands up a local HTTP server that refuses one access
 * token, so a request must refresh both tokens through the token endpoint and be sent again; the
 * server logs every request to mSeen. The second checks that a sync request reaches the content
 * resolver with its options and that an unauthorized response drops the account. The third follows
 * a photo file from capture to removal.
 */
package com.selrolix.mobile.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.syncAdapter.SyncOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The account's tokens as the API requests use them, the syncs requested for it, and the image
 * files kept for upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAndImagesTest {

    private Application mApp;
    private AccountManager mAccountManager;
    private Account mAccount;
    private HttpServer mServer;
    /**
     * Filled by the stub server with one entry per request in arrival order: path, Authorization
     * header and body, separated by spaces; a missing header shows as null.
     */
    private final List<String> mSeen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        mApp = RuntimeEnvironment.getApplication();
        mAccountManager = AccountManager.get(mApp);
        mAccount = new Account("ann@example.com", PrmAccountManager.ACCOUNT_TYPE);
        // The account password carries the refresh token: after a refresh the first test expects
        // it to be replaced by the new one.
        mAccountManager.addAccountExplicitly(mAccount, "refresh-1", null);
        mAccountManager.setAuthToken(mAccount, PrmAccountManager.AUTH_TOKEN_TYPE, "access-1");
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void aRefusedAccessTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the root
        // URL.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            mSeen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            boolean token = exchange.getRequestURI().getPath().equals("/connect/token");
            // Only the first access token is refused; the token endpoint, and any other header or
            // none, gets 200.
            boolean allowed = token || !"Bearer access-1".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            // The token endpoint hands out a new token pair, user data gets an empty object and
            // every other path an empty array.
            byte[] answer = (token ? "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\"}"
                    : exchange.getRequestURI().getPath().equals("/api/instanceUserData") ? "{}" : "[]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(allowed ? 200 : 401, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        String root = "http://localhost:" + mServer.getAddress().getPort();
        PrmNet net = PrmNet_.getInstance_(mApp);
        net.setRestClientRootUrl(root, root + "/api");
        // The token request goes through the client without auth, which is why its logged header
        // is null.
        net.mRestClientNoAuth.setRootUrl(root);

        // The estimator endpoint answers with an empty array, so an empty list here means the
        // retry after the refresh succeeded.
        assertEquals(0, net.getEstimators().size());

        // Expected trace: the estimator request with access-1 gets 401, the refresh with refresh-1
        // returns access-2 and refresh-2, and the estimator request is sent again with access-2;
        // both new tokens are then stored on the account.
        assertEquals(3, mSeen.size());
        assertEquals("/api/estimator Bearer access-1 ", mSeen.get(0));
        // Only the prefix is checked because the client id is not fixed here.
        assertTrue(mSeen.get(1), mSeen.get(1).startsWith("/connect/token null grant_type=refresh_token&refresh_token=refresh-1&client_id="));
        assertEquals("/api/estimator Bearer access-2 ", mSeen.get(2));
        assertEquals("access-2", mAccountManager.peekAuthToken(mAccount, PrmAccountManager.AUTH_TOKEN_TYPE));
        assertEquals("refresh-2", mAccountManager.getPassword(mAccount));

        // a request that brings its own token (signing in) keeps it
        assertNotNull(net.getInstanceUser("sign-in"));
        // The fourth request carries the passed token, not the stored access-2; the stub lets it
        // through because it is not access-1.
        assertEquals("/api/instanceUserData Bearer sign-in ", mSeen.get(3));
    }

    @Test
    public void syncsAreRequestedForTheAccountUntilItIsRemoved() {
        // The name comes from the account added in setUp.
        PrmAccountManager accounts = PrmAccountManager_.getInstance_(mApp);
        assertEquals("ann@example.com", accounts.getAccountName());
        SyncOptions options = new SyncOptions();
        options.setDownloadProjects(true);

        accounts.requestSync(options);

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(mAccount, PrmAccountManager.AUTHORITY);
        assertEquals(1, status.syncRequests);
        // The options round-trip through the sync extras bundle and must compare equal to what was
        // requested.
        assertEquals(options, new SyncOptions(status.syncExtras));

        // Handling an unauthorized response removes the account, so neither an account nor an
        // access token remains.
        accounts.handleUnauthorized(null);
        assertFalse(accounts.hasAccount());
        assertEquals(null, accounts.getAccessToken());
    }

    @Test
    public void aPhotoIsKeptForUploadUnderTheNameItsImageInfoGets() {
        ImageHelper images = ImageHelper_.getInstance_(mApp);
        File photo = images.getOutputImageFile();
        // A 40 by 30 bitmap is compressed into the file so that the copy made below has content to
        // check.
        images.compressBmpToJpeg(photo, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Uri uri = Uri.fromFile(photo);

        images.saveCopy(uri);

        // AttachImageFragment names the ImageInfo after the picked uri
        String name = ImageHelper.getFileNameWithoutExtension(ImageHelper.fileNameFromPath(uri.toString()));
        assertTrue(images.getImageFile(name).length() > 0);
        ImageInfo info = new ImageInfo(uri.toString(), name, 1);
        // While the info holds a local uri, that uri is returned as is.
        assertEquals(uri.toString(), images.getUriOrPath("p-1", info));
        info.setImageUri(null);
        info.setId("img-1");
        // Without a uri, the path is built from the project and image ids and asks for a thumbnail
        // by default; passing true leaves the thumbnail flag off.
        assertEquals("/images?projectId=p-1&imageId=img-1&thumbnail=true", images.getUriOrPath("p-1", info));
        assertEquals("/images?projectId=p-1&imageId=img-1", images.getUriOrPath("p-1", info, true));

        images.removeCanceledImage(uri);
        // Removing a canceled image deletes the captured file itself.
        assertFalse(photo.exists());
    }
}
