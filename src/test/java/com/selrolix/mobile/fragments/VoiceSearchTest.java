/*
 * Tests the estimate's floating add button on a project opened through OpenProject. Speech is fed
 * to the shadow speech recognizer as bundles built by said, and the shown group's line item list
 * is checked after each result. The first test grants the microphone permission, checks the added
 * item, the group total and the snackbar's edit action, then opens the details screen with the
 * spoken phrase and adds two more phrases. The second test uses the typed testing dialog to show
 * that an unmatched phrase adds nothing. It then shows that a refused permission turns voice
 * recognition off and opens the text search.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.LineItemDetailsFragmentActivity_;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static com.selrolix.mobile.fragments.OpenProject.shownGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a line item by voice from the estimate's add button.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
    /**
     * Declared as Application so shadowOf gives the application shadow, which grants and denies
     * permissions.
     */
    private Application mApp;
    private ProjectActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mApp = (Application) TestApp.start();
        // download returns the local project id, which start puts in the activity's intent.
        mActivity = OpenProject.start(mApp, OpenProject.download(mApp));
    }

    @Test
    public void addLineItemByVoice() throws Exception {
        // With the permission not yet granted, the click only requests it.
        mActivity.findViewById(R.id.mFab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests itself, so the result is delivered here
        // by hand with the request's own code.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the listening dialog appear before it is read.
        Host.settle(100);

        ProgressDialog voiceDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(voiceDialog.isShowing());
        // Delivers the bundle as if the recognizer had heard the phrase.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said("add 12 square feet of drywall"));
        ListView lineItems = shownGroup(mActivity).getView().findViewById(R.id.group_cell_line_item_list);
        // The seeded group shows two rows before any voice add (the no-match test asserts 2), so
        // three means exactly one item was added.
        Host.until(() -> lineItems.getCount() == 3);

        assertTrue(!voiceDialog.isShowing());
        String shown = Host.shown(shownGroup(mActivity).getView());
        // The group total leads the shown text, and the new item's code, its Replace 12 SF
        // activity and its price follow.
        assertTrue(shown, shown.startsWith("$363.60\n"));
        assertTrue(shown, shown.contains("1/2\" drywall - hung, taped, floated, ready for paint\nDRY1/2 - Replace 12 SF\n$25.20\n"));
        View root = mActivity.getWindow().getDecorView();
        assertNotNull(Host.find(root, "Line item added"));
        // EDIT is the action next to the "Line item added" message and opens the details screen
        // for the new item.
        Host.find(root, "EDIT").performClick();
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LineItemDetailsFragmentActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals("add 12 square feet of drywall", details.getStringExtra("extra_what_they_said"));
        // The id must be positive, which rules out the -1 default of a missing extra.
        assertTrue(details.getLongExtra("extra_line_item_id", -1) > 0);
        // the details screen searches what was said again, its best match stays with the spoken quantity
        Activity edit = Robolectric.buildActivity(LineItemDetailsFragmentActivity_.class, details).setup().get();
        TextView total = edit.findViewById(R.id.total_price);
        // The details screen searches the phrase again, so its total is only set after that
        // search. It must match the price shown in the group.
        Host.until(() -> "$25.20".contentEquals(total.getText()));
        assertEquals("DRY1/2", ((TextView) edit.findViewById(R.id.line_item_code)).getText());
        assertEquals("Replace 12 SF", ((TextView) edit.findViewById(R.id.line_item_text3)).getText());

        // online the server's match offers the spoken activity, and a plural finds its singular
        String[][] phrases = {{"remove and replace 8 linear feet of baseboard", "Baseboard - 3 1/4\"\nFNCBS - Remove and Replace 8 LF\n$37.60\n"},
                {"install two smoke detectors", "Smoke detector\nELESD - Install 2 EA\n$86.40\n"}};
        // The permission is already granted here, so each click listens at once. count is taken
        // before the result so the new row is expected at position count, appended after the
        // existing ones.
        for (String[] phrase : phrases) {
            mActivity.findViewById(R.id.mFab).performClick();
            int count = lineItems.getCount();
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said(phrase[0]));
            Host.until(() -> lineItems.getCount() == count + 1);
            // Renders the row at position count, the first index past the earlier rows.
            shown = Host.shown(lineItems.getAdapter().getView(count, null, lineItems));
            assertTrue(shown, shown.contains(phrase[1]));
        }
    }

    @Test
    public void testingRecognizerAndNoMatch() throws Exception {
        // Granted first, so the click takes the testing path instead of asking for the permission.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the testing preference on, a dialog with a text field stands in for the recognizer.
        new DefaultPreferences_(mApp).edit().useVoiceSearchTesting().put(true).apply();
        mActivity.findViewById(R.id.mFab).performClick();
        Host.settle(100);

        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voice search testing", shadowOf(typed).getTitle());
        // The phrase field is the first child of the dialog's custom frame.
        EditText phrase = (EditText) ((FrameLayout) typed.findViewById(android.R.id.custom)).getChildAt(0);
        phrase.setText("add 3 each of unicorn horn");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A phrase with no match only shows a toast.
        Host.until(() -> "No matching items found".equals(ShadowToast.getTextOfLatestToast()));
        ListView lineItems = shownGroup(mActivity).getView().findViewById(R.id.group_cell_line_item_list);
        // Still the two seeded rows, so nothing was added.
        assertEquals(2, lineItems.getCount());

        // a refused microphone turns voice search off and opens the text search instead
        new DefaultPreferences_(mApp).edit().useVoiceSearchTesting().put(false).apply();
        // With the testing preference off and the permission denied, the click asks for the
        // permission again.
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        mActivity.findViewById(R.id.mFab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result also stores voice recognition as off.
        assertEquals(false, new DefaultPreferences_(mApp).enableVoiceRecognition().get());
        Intent search = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LineItemDetailsFragmentActivity_.class.getName(), search.getComponent().getClassName());
        // The add_new_item extra opens the details screen as a search for a new item.
        assertTrue(search.getBooleanExtra("add_new_item", false));
    }

    /**
     * Packs a single candidate under RESULTS_RECOGNITION, the key a recognition listener reads its
     * results from.
     */
    private static Bundle said(String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        return results;
    }
}
