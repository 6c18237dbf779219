/*
 * Exercises the line-item details screen of a project that setUp downloads and opens. Every screen
 * is started through start, which resolves the activity class from the intent's component and
 * settles for 200 ms. openItem taps a row in the shown group's list, and next pauses the current
 * screen before starting the one it launched. Saved results are read back from the database
 * through items(), which lists the line items of the group currently shown in the project screen;
 * the tests pause or stop a screen before reading them. Searches go through type, which fills the
 * toolbar's search field and builds one view per suggestion.
 */
package com.selrolix.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.fragments.OpenProject;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.selrolix.mobile.fragments.OpenProject.shownGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A line item's details screen: adding by text search, showing, replacing and editing an item, its notes.
 */
@RunWith(RobolectricTestRunner.class)
public class LineItemDetailsTest {
    /**
     * The application, project id and project screen are recreated before each test by setUp.
     */
    private Context mApp;
    private long mProjectId;
    private ProjectActivity mProject;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        // download returns the id of the stored project, and start opens ProjectActivity on that
        // project.
        mProjectId = OpenProject.download(mApp);
        mProject = OpenProject.start(mApp, mProjectId);
    }

    @Test
    public void addLineItemByTextSearch() throws Exception {
        // With voice recognition off, the add button's next started activity is the details screen
        // that is checked below.
        new DefaultPreferences_(mApp).edit().enableVoiceRecognition().put(false).apply();
        mProject.findViewById(R.id.mFab).performClick();
        Intent add = shadowOf(mProject).getNextStartedActivity();
        // The group id arrives as a serializable Long extra and is unboxed to compare with the
        // shown group's id.
        assertEquals(OpenProject.groupId(mProject), (long) (Long) add.getSerializableExtra("group_id"));
        ActivityController<Activity> screen = start(add);
        LineItemDetailsFragmentActivity details = (LineItemDetailsFragmentActivity) screen.get();

        // Each suggestion row's shown text is its code, then its description, each followed by a
        // newline.
        List<View> suggestions = type(details, "20 square feet of carpet");
        assertEquals("FLRCAV\nCarpet - average grade\n", Host.shown(suggestions.get(0)));
        assertEquals("FLRCHI\nCarpet - high grade\n", Host.shown(suggestions.get(1)));
        suggestions.get(1).performClick();
        TextView total = details.findViewById(R.id.total_price);
        // The total is worked out from the typed words and the chosen item: 20 SF × 4.90 = $98.00,
        // which matches the unit price saved below.
        Host.until(() -> "$98.00".contentEquals(total.getText()));
        assertEquals("Carpet - high grade", ((TextView) details.findViewById(R.id.line_item_text2)).getText());
        assertEquals("Replace 20 SF", ((TextView) details.findViewById(R.id.line_item_text3)).getText());
        // Pausing and stopping the screen comes before items() reads the database.
        screen.pause().stop();
        // The added item is read at index 2, after the group's items at indices 0 and 1.
        LineItem added = items().get(2);
        assertEquals("FLRCHI", added.getCode());
        assertEquals(4.90, added.getUnitPrice(), 0.001);

        // offline the local price list answers, and the item waits for its price
        new DefaultPreferences_(mApp).offlineMode().put(true);
        // The same add intent is reused, so the new screen targets the same group.
        screen = start(add);
        details = (LineItemDetailsFragmentActivity) screen.get();
        suggestions = type(details, "carpet pad");
        assertEquals("FLRPAD\nCarpet pad\n", Host.shown(suggestions.get(0)));
        suggestions.get(0).performClick();
        // There is no total to wait for offline, so a fixed 200 ms settle stands in before the
        // screen is stopped.
        Host.settle(200);
        screen.pause().stop();
        added = items().get(3);
        assertEquals("FLRPAD", added.getCode());
        // An item added offline is stored with a null unit price, not zero.
        assertNull(added.getUnitPrice());
        // an inch mark in the words
        details = (LineItemDetailsFragmentActivity) start(add).get();
        // The typed inch mark must not break the search: the first suggestion still matches, with
        // the quote kept in its description.
        assertEquals("DRY1/2\n1/2\" drywall - hung, taped, floated, ready for paint\n",
                Host.shown(type(details, "12 square feet of 1/2\" drywall").get(0)));
    }

    @Test
    public void lineItemDetails() throws Exception {
        LineItem item = items().get(0);
        // Clearing the price and saving it makes the screen fetch a price when it opens; the total
        // then reads 120 × 0.78 = $93.60.
        item.setUnitPrice(null);
        LineItemBusi_.getInstance_(mApp).add(item);
        ActivityController<Activity> screen = openItem(0);
        LineItemDetailsFragmentActivity details = (LineItemDetailsFragmentActivity) screen.get();

        TextView total = details.findViewById(R.id.total_price);
        Host.until(() -> "$93.60".contentEquals(total.getText()));
        // The card's texts are compared with the Edit label's line taken out, leaving code,
        // description, activity with quantity, and total.
        assertEquals("WTREXT\nWater extraction from carpeted floor\nReplace 120 SF\n$93.60\n",
                Host.shown(details.findViewById(R.id.line_item_cardview)).replace("Edit\n", ""));
        assertTrue(Host.shown(details.findViewById(R.id.line_item_notes_cardview)).startsWith("Notes\n"));
        assertEquals("Images\n", Host.shown(details.findViewById(R.id.images_header_text)));
        // The total's background is the category's colour, item_water, for this water-extraction
        // item.
        assertEquals(mApp.getColor(R.color.item_water),
                ((android.graphics.drawable.ColorDrawable) total.getBackground()).getColor());
        // the header image: the category's colour, then the server's picture of the category fades in
        android.widget.ImageView image = details.findViewById(R.id.image);
        // The header becomes a TransitionDrawable once the picture has arrived: layer 0 holds the
        // colour and layer 1 the loaded bitmap.
        Host.until(() -> image.getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
        android.graphics.drawable.TransitionDrawable header = (android.graphics.drawable.TransitionDrawable) image.getDrawable();
        assertEquals(mApp.getColor(R.color.item_water), ((android.graphics.drawable.ColorDrawable) header.getDrawable(0)).getColor());
        assertTrue(header.getDrawable(1) instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
        screen.pause();
        // The fetched price is written back to the item when the screen pauses.
        assertEquals(0.78, items().get(0).getUnitPrice(), 0.001);
    }

    @Test
    public void replaceLineItemKeepingNotesAndQuantity() throws Exception {
        LineItem item = items().get(0);
        // Notes are saved on item 0 first, so that the replacement can be shown to keep them.
        item.setNotes("Wet under the sink");
        LineItemBusi_.getInstance_(mApp).add(item);
        ActivityController<Activity> screen = openItem(0);
        LineItemDetailsFragmentActivity details = (LineItemDetailsFragmentActivity) screen.get();

        // Picking the first "carpet" suggestion on an existing item replaces it rather than adding
        // one; the new total is 120 × 3.45 = $414.00.
        type(details, "carpet").get(0).performClick();
        TextView total = details.findViewById(R.id.total_price);
        Host.until(() -> "$414.00".contentEquals(total.getText()));
        screen.pause().stop();
        LineItem replaced = items().get(0);
        assertEquals("FLRCAV", replaced.getCode());
        // The same _id proves the row was updated in place, with quantity 120 and the notes
        // unchanged.
        assertEquals(item.get_id(), replaced.get_id());
        assertEquals(120, replaced.getQuantity(), 0);
        assertEquals("Wet under the sink", replaced.getNotes());
        assertEquals(3.45, replaced.getUnitPrice(), 0.001);
    }

    @Test
    public void editActivityQuantityPriceAndDescription() throws Exception {
        ActivityController<Activity> screen = openItem(1);
        // Tapping the item's card opens its edit screen, and next pauses the details screen first.
        screen.get().findViewById(R.id.line_item_cardview).performClick();
        ActivityController<Activity> editScreen = next(screen);
        Activity edit = editScreen.get();
        Spinner activities = edit.findViewById(R.id.activity_spinner);
        // The spinner is filled asynchronously, so the test waits until all five activities are
        // present.
        Host.until(() -> activities.getCount() == 5);

        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < activities.getCount(); i++) {
            symbols.add(((com.selrolix.mobile.data.Activity) activities.getItemAtPosition(i)).getSymbol());
        }
        assertEquals("[+, -, &, M, I]", symbols.toString());
        // The spinner opens preselected on the item's current activity, "&".
        assertEquals("&", ((com.selrolix.mobile.data.Activity) activities.getSelectedItem()).getSymbol());
        EditText quantity = edit.findViewById(R.id.quantity_edit_text);
        EditText unitPrice = edit.findViewById(R.id.unit_price_edit_text);
        TextView total = edit.findViewById(R.id.total_price_text_view);
        assertEquals("96", quantity.getText().toString());
        assertEquals("2.55", unitPrice.getText().toString());
        // 96 × 2.55 = 244.80; the total field shows two decimals with no currency sign.
        assertEquals("244.80", total.getText().toString());

        quantity.setText("100");
        // Each text change recomputes the total at once: 100 × 2.55 = 255.00, then 100 × 3 =
        // 300.00 after the next edit.
        assertEquals("255.00", total.getText().toString());
        unitPrice.setText("3");
        assertEquals("300.00", total.getText().toString());
        ((EditText) edit.findViewById(R.id.description_edit_text)).setText("Drywall by the stairs");
        activities.setSelection(1);
        // Choosing "-" at position 1 replaces the typed price 3 with that activity's price 0.45,
        // giving 100 × 0.45 = 45.00; this change arrives only after a wait.
        Host.until(() -> "45.00".equals(total.getText().toString()));
        assertEquals("0.45", unitPrice.getText().toString());
        editScreen.pause().stop();

        LineItem edited = items().get(1);
        assertEquals("-", edited.getActivitySymbol());
        assertEquals(100, edited.getQuantity(), 0);
        assertEquals(0.45, edited.getUnitPrice(), 0.001);
        assertEquals("Drywall by the stairs", edited.getDescription());
        // Resuming the details screen reloads the item, so the third line shows the "-" activity's
        // word and the new quantity.
        screen.resume();
        assertEquals("Remove 100 SF", ((TextView) screen.get().findViewById(R.id.line_item_text3)).getText());
    }

    @Test
    public void editNotes() throws Exception {
        ActivityController<Activity> screen = openItem(0);
        screen.get().findViewById(R.id.line_item_notes_cardview).performClick();
        // next pauses the details screen before opening the notes editor.
        ActivityController<Activity> notesScreen = next(screen);
        ((EditText) notesScreen.get().findViewById(R.id.line_item_notes)).setText("Carpet pulled back");
        // The notes are saved when the editor pauses and stops, and the resumed details screen
        // then shows them.
        notesScreen.pause().stop();
        assertEquals("Carpet pulled back", items().get(0).getNotes());
        screen.resume();
        assertEquals("Carpet pulled back", ((TextView) screen.get().findViewById(R.id.notes)).getText());

        // a completed project has nothing to show for empty notes
        com.selrolix.mobile.busi.ProjectBusi_ projects = com.selrolix.mobile.busi.ProjectBusi_.getInstance_(mApp);
        // Once the project is completed, tapping the empty notes card of item 1 shows a toast,
        // starts nothing, and leaves the notes empty.
        projects.completeProject(projects.getProjectById(mProjectId), true);
        screen = openItem(1);
        screen.get().findViewById(R.id.line_item_notes_cardview).performClick();
        assertEquals("Nothing to show for this completed item.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertFalse(items().get(1).getNotes() != null && !items().get(1).getNotes().isEmpty());
    }

    private ActivityController<Activity> openItem(int position) throws Exception {
        // The rows are taken from the list inside the project screen's shown group; position is an
        // index among the list's laid-out children.
        ListView lineItems = shownGroup(mProject).getView().findViewById(R.id.group_cell_line_item_list);
        // The click goes to the row's card content view, not to the row itself.
        lineItems.getChildAt(position).findViewById(R.id.metal_card_content).performClick();
        return start(shadowOf(mProject).getNextStartedActivity());
    }

    /**
     * The screen the given one started, as Android starts it: the given one pauses first.
     */
    private static ActivityController<Activity> next(ActivityController<Activity> screen) throws Exception {
        // Pausing before the new screen starts follows the order Android uses, so work the old
        // screen does on pause happens first.
        screen.pause();
        return start(shadowOf(screen.get()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> start(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so only explicit intents can be
        // started here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
        // A 200 ms settle after setup gives the screen's first loads time to run before the caller
        // checks it.
        Host.settle(200);
        return controller;
    }

    /**
     * Types into the screen's search field and returns the suggestion rows it offers.
     */
    private static List<View> type(Activity details, String text) throws Exception {
        // The search view is the action view of the toolbar's menu_search item, and its text field
        // is found by the support library's search_src_text id.
        SearchView search = (SearchView) ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        SearchView.SearchAutoComplete field = search.findViewById(R.id.search_src_text);
        field.setText(text);
        // Suggestions load asynchronously, so the test waits for at least one row before building
        // them.
        Host.until(() -> search.getSuggestionsAdapter().getCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < search.getSuggestionsAdapter().getCount(); i++) {
            // Each row is built fresh by the suggestions adapter with a throwaway ListView as
            // parent, so the views are not reused between positions.
            rows.add(search.getSuggestionsAdapter().getView(i, null, new ListView(details)));
        }
        return rows;
    }

    private List<LineItem> items() {
        List<LineItem> list = new ArrayList<>();
        // The group is read from the project screen on each call, and the iterable is copied so
        // that tests can index it.
        for (LineItem item : LineItemBusi_.getInstance_(mApp).getLineItems(OpenProject.groupId(mProject), false)) {
            list.add(item);
        }
        return list;
    }
}
