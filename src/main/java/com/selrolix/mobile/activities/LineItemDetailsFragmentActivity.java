/*
 * Shows one estimate line item inside a scrolling page with a parallax header image, and lets the
 * user replace it by searching, edit it, and open notes, image and edit screens for it. On resume
 * it reloads the item by id unless a new item is being added, and on pause it saves the item back
 * to the project. A search, typed or passed in as spoken text, runs on a loader. The first hit
 * replaces the held item but keeps its order id, notes, images and search text. A second loader
 * fetches a missing unit price from the network and pushes it to the embedded info fragment.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selrolix.mobile.adapters.SearchSuggestionAdapter;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.analytics.events.SearchEvent;
import com.selrolix.mobile.busi.GroupBusi;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.busi.ItemIconProvider;
import com.selrolix.mobile.busi.LineItemBusi;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.SearchBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.fragments.LineItemInfoFragment;
import com.selrolix.mobile.interfaces.SuccessListener;
import com.selrolix.mobile.listener.MaskedProgressBarListener;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.voiceCommands.ItemSearchResponse;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * Activity that hosts a LineItemInfoFragment and answers its callbacks, search results, scroll
 * events and progress mask requests.
 */
@SuppressLint("Registered")
public class LineItemDetailsFragmentActivity extends AbstractActivity implements ObservableScrollViewCallbacks, LineItemInfoFragment.LineItemInfoFragmentListener, SuccessListener<ItemSearchResponse>, MaskedProgressBarListener {

    /**
     * Created in initLineItemInfoFragment; most item updates go through this fragment rather than
     * through views owned here.
     */
    private LineItemInfoFragment mLineItemInfoFragment;
    ImageView mHeaderImageView;
    private ObservableScrollView mScrollView;
    Toolbar mToolbar;
    View mToolbarShadow;
    View mDropdownAnchor;
    MaskedProgressBarRelativeLayout mMaskedProgressBar;
    /**
     * -1 means no stored item yet; afterViews requires either a non-negative id or mAddNewItem.
     */
    long mLineItemId = -1;
    long mProjectId = -1;
    /**
     * Spoken search text; when non-empty and not adding, setupLineItemInfoFragment runs it as the
     * first search with the voice flag set.
     */
    String mWhatTheySaid;
    boolean mEnableEditing = true;
    boolean mAddNewItem = false;
    Long mGroupId;

    LineItemBusi mLineItemBusi;
    GroupBusi mGroupBusi;
    ProjectBusi mProjectBusi;
    ImageHelper mImageHelper;
    PriceListItemBusi mPriceListItemBusi;
    PrmNet mPRMNet;
    SearchBusi mSearchBusi;
    ImageInfoBusi mImageInfoBusi;
    Tracker mTracker;

    /**
     * Cleared by the first onPrepareOptionsMenu, so the search view is opened for mWhatTheySaid
     * only on the first menu build.
     */
    boolean mFirstTimeInView = true;
    /**
     * Three quarters of the screen width in pixels; drives the scroll start point, toolbar fade
     * and header parallax.
     */
    private float mParallaxImageHeight;
    private Project mProject;
    private Group mGroup;
    private LineItem mLineItem;
    int mItemIconColor;
    private boolean mShowMenu;
    private ItemIconProvider mItemIconProvider;
    /**
     * Set by doItemSearch and cleared in onSuccess, so only a search started here auto-accepts its
     * first hit.
     */
    private boolean mSelectFirstResult;
    private MenuItem mMenuSearch;
    private SearchView mSearchView;

    void homeSelected() {
        onBackPressed();
    }

    /**
     * Adds the fragment with the editing flag; the fragment later calls setupLineItemInfoFragment
     * back on this activity.
     */
    private void initLineItemInfoFragment() {
        mLineItemInfoFragment = LineItemInfoFragment.newInstance(mEnableEditing);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(R.id.expandable_details_fragment, mLineItemInfoFragment)
                .commit();
    }

    /**
     * Reloads from storage on each return so changes made by the notes, image or edit screens show
     * here; a new item has no id to load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mAddNewItem) {
            loadLineItem();
        }
    }

    /**
     * Saving on every pause persists edits before another screen opens or the app leaves.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveLineItem();
    }

    /**
     * Sets up the screen in order: mLineItem must exist before the fragment and group lookup, and
     * the project must load before the soft input mode is chosen.
     */
    void afterViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a width of 1080 px gives 1080 / 4 * 3 = 810 px.
        mParallaxImageHeight = (int) (displayMetrics.widthPixels / 4f * 3);

        setupActionBarAndMenu(mToolbar, true, "");

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);

        // Fails fast with IllegalArgumentException when neither an item id nor add-new mode was
        // supplied.
        Preconditions.checkArgument(mLineItemId > -1 || mAddNewItem, "Set the EXTRA_LINE_ITEM_ID extra to use this activity or ADD_NEW_ITEM mLineItemId=" + mLineItemId);

        // A new item starts empty in the given group and is not stored until a search hit gives it
        // a category and description.
        if (mAddNewItem) {
            mLineItem = new LineItem(mGroupId);
        } else {
            loadLineItem();
        }

        initLineItemInfoFragment();

        // The group is read from the item, not from mGroupId, so it also works for existing items.
        mGroup = mGroupBusi.getGroup(mLineItem.getGroupId());
        mProject = Preconditions.checkNotNull(mProjectBusi.getProjectById(mProjectId));

        // A completed project is read-only, so the keyboard is kept hidden there.
        getWindow().setSoftInputMode(mProject.isCompleted() ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN : WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        // Wait for mScrollView layout
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (mLineItem.getLastSearchQuery() != null && mSearchView != null) {
                    mSearchView.setQuery(mLineItem.getLastSearchQuery(), false);
                }

                // Starts scrolled to 2/7 of the header height, e.g. 810 * 2 / 7 ≈ 231 px; at that
                // offset onScrollChanged computes an alpha of exactly 0.
                float startingPoint = (mParallaxImageHeight * (2f / 7));
                mScrollView.scrollVerticallyTo((int) startingPoint);
                mLineItemInfoFragment.setupFragmentMeasurements();
                mLineItemInfoFragment.setClickEventsListener(LineItemDetailsFragmentActivity.this);
                mLineItemInfoFragment.setSampleImage(mLineItem.getImageIds(), mProject.getId());
            }
        });

        // Tints the header while pressed; every other action, including move, clears the tint.
        mHeaderImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mHeaderImageView.setColorFilter(getResources().getColor(R.color.photoOverlay));
                } else {
                    mHeaderImageView.clearColorFilter();
                }

                // Returning false lets the touch continue so the click listener below still fires.
                return false;
            }
        });

        // Toggles between the top of the page and the 2/7 start offset.
        mHeaderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollView.smoothScrollTo(0, mScrollView.getCurrentScrollY() > 0 ? 0 : (int) (mParallaxImageHeight * (2f / 7)));
            }
        });

        // The menu may not exist yet; onCreateOptionsMenu also opens the search view for spoken
        // text.
        if (mWhatTheySaid != null && mMenuSearch != null) {
            MenuItemCompat.expandActionView(mMenuSearch);
        }

        loadHeaderImageView();
    }

    /**
     * Throws if the id has no stored item or the stored item carries a different id.
     */
    private void loadLineItem() {
        mLineItem = Preconditions.checkNotNull(mLineItemBusi.getLineItem(mLineItemId));
        Preconditions.checkArgument(mLineItem.get_id() == mLineItemId);

        // Only a missing price is fetched; restartLoader with id 1 drops any earlier price
        // request.
        if (mPrmConnectivityManager.shouldPerformNetworkOperation() && mLineItem.getUnitPrice() == null) {
            getSupportLoaderManager().restartLoader(1, null, mUnitPriceLoader);
        }
    }

    /**
     * Items in completed projects and items lacking category or description are never written.
     */
    public void saveLineItemWithoutHidingKeyboard() {
        boolean validForSave = !mProject.isCompleted() && hasLineItem();

        if (validForSave) {
            // A null id tells the add call this is a new row; the id read back afterwards becomes
            // mLineItemId and add-new mode ends, so later resumes reload by id.
            mLineItem.set_id(mLineItemId == -1 ? null : mLineItemId);
            mLineItemBusi.add(mLineItem);

            mAddNewItem = false;
            mLineItemId = mLineItem.get_id();
        }
    }

    /**
     * Replaces the held item with a search hit while carrying over fields the user set, then
     * refreshes the fragment, icon colour, status bar and header.
     */
    private void setUpNewLineItemDetails(LineItem lineItem, boolean setQuantity) {
        // Keep some values from the old lineItem before replacing
        lineItem.setOrderedId(mLineItem.getOrderedId());
        // Keeps the user's old quantity unless the caller asks for the hit's own quantity.
        lineItem.setQuantity(setQuantity ? lineItem.getQuantity() : mLineItem.getQuantity());
        lineItem.setNotes(mLineItem.getNotes());
        lineItem.setImages(mLineItem.getImages());
        lineItem.setImageIds(mLineItem.getImageIds());
        lineItem.setLastSearchQuery(mLineItem.getLastSearchQuery());

        // Now replace the old object
        mLineItem = lineItem;
        setLineItemDetailsOnFragment();

        // The category of the new item decides the icon and the colour used for the price, toolbar
        // and status bar.
        ImageView itemImage = mLineItemInfoFragment.getItemImage();
        mItemIconColor = mItemIconProvider.bindLineItemVector(itemImage, mLineItem.getCategory());
        mLineItemInfoFragment.setTotalPriceColor(mItemIconColor);

        setLollipopStatusBarColor();
        // Scrolling to the current position re-runs onScrollChanged so the toolbar picks up the
        // new colour.
        mScrollView.scrollVerticallyTo(mScrollView.getCurrentScrollY());

        loadHeaderImageView();

        mLineItemInfoFragment.toggleInfoVisibility(true);
    }

    /**
     * Items without a header image path keep whatever the header shows now.
     */
    private void loadHeaderImageView() {
        String headerImagePath = mLineItem.getImageDescriptionPath();
        if (headerImagePath != null) {
            mImageHelper.loadLineItemHeaderImage(headerImagePath, mHeaderImageView, mItemIconColor);
        }
    }


    /**
     * Status bar colouring needs API 21; older devices skip it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setLollipopStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            float[] hsv = new float[3];
            Color.colorToHSV(mItemIconColor, hsv);
            // Scales HSV brightness by 0.5 / 0.7 ≈ 0.714, e.g. a value of 0.7 becomes 0.5, for a
            // darker status bar than the toolbar.
            hsv[2] *= 0.5f / 0.7f;
            int darkerColor = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(darkerColor);
        }
    }

    /**
     * The loader reads the query from mLineItem, so the constraint is stored there first; an empty
     * or null constraint leaves the previous query in place.
     */
    private void doItemSearch(String constraint, boolean fromVoice) {

        Bundle bundle = new Bundle();
        mSelectFirstResult = true;
        bundle.putBoolean("IS_VOICE_INPUT", fromVoice);

        if (constraint != null && !constraint.equals("")) {
            mLineItem.setLastSearchQuery(constraint);
        }

        mTracker.event(SearchEvent.text(constraint));
        // Loader id 4 with restartLoader cancels any running search, so only the latest query
        // reaches onSuccess.
        getSupportLoaderManager().restartLoader(4, bundle, mItemSearchCallbacks);
    }

    /**
     * Collapses the search view for typed searches, refreshes the price for the newly chosen item,
     * and saves a new item right away.
     */
    public void onSearchResultSelected(boolean fromSearch) {

        if (mSearchView != null && fromSearch) {
            mSearchView.clearFocus();
            mSearchView.onActionViewCollapsed();
        }

        if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
            getSupportLoaderManager().restartLoader(1, null, mUnitPriceLoader);
        }

        // Saving here turns add-new mode off and assigns the item an id.
        if (mAddNewItem) {
            saveLineItem();
        }
    }

    /**
     * An empty or null response leaves the current item as it is and shows a toast.
     */
    @Override
    public void onSuccess(ItemSearchResponse response) {
        if (response != null && !response.empty()) {
            // Only the first hit is used, placed in the current group.
            LineItem item = response.getLineItem(0, mGroup, null);

            //check to make sure we don't replace a line item that has a quantity of zero. Also keep the quantity if we are adding a new item
            setUpNewLineItemDetails(item, response.hasQuantity() || mAddNewItem);

            // Calls onSearchResultSelected without collapsing the search view, then clears the
            // flag so later results are not auto-accepted.
            if (mSelectFirstResult) {
                onSearchResultSelected(false);
                mSelectFirstResult = false;
            }
        } else {
            Toast.makeText(this, "No matching items found", Toast.LENGTH_SHORT).show();
        }
    }

    public void onFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Search loader; a null result is treated as a connection failure, anything else goes to
     * onSuccess.
     */
    private final LoaderManager.LoaderCallbacks<ItemSearchResponse> mItemSearchCallbacks = new LoaderManager.LoaderCallbacks<ItemSearchResponse>() {

        @Override
        public Loader<ItemSearchResponse> onCreateLoader(int id, final Bundle args) {
            return new SimpleObjectLoader<ItemSearchResponse>(LineItemDetailsFragmentActivity.this) {
                @Override
                public ItemSearchResponse loadInBackground() {
                    // Searches the index with the stored query, at most 20 hits, scoped to the
                    // current group and project.
                    return mSearchBusi.indexSearch(mLineItem.getLastSearchQuery(), 20, mGroup, mProject);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<ItemSearchResponse> loader, ItemSearchResponse response) {
            if (response == null) {
                onFailed("Could not connect to server");
            } else {
                onSuccess(response);
            }
        }

        @Override
        public void onLoaderReset(Loader<ItemSearchResponse> loader) {
        }
    };

    /**
     * Price loader; the result is written into the item and the fragment total is recalculated.
     */
    private final LoaderManager.LoaderCallbacks<Double> mUnitPriceLoader = new LoaderManager.LoaderCallbacks<Double>() {

        @Override
        public Loader<Double> onCreateLoader(int id, final Bundle args) {
            return new SimpleObjectLoader<Double>(LineItemDetailsFragmentActivity.this) {
                @Override
                public Double loadInBackground() {
                    // Prices by project, price list and the item's category, selector and activity
                    // symbol, read when the load runs.
                    return mPRMNet.getUnitPrice(
                            mProject.getId(),
                            mProject.getPriceListName(),
                            mLineItem.getCategory(),
                            mLineItem.getSelector(),
                            mLineItem.getActivitySymbol());
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Double> loader, Double unitPrice) {
            mLineItem.setUnitPrice(unitPrice);
            mLineItemInfoFragment.setLineItem(mLineItem);
            mLineItemInfoFragment.updateLineItemTotal(mLineItem);
        }

        @Override
        public void onLoaderReset(Loader<Double> loader) {
        }
    };

    /**
     * The mask may not be attached; calls are then ignored.
     */
    @Override
    public void hideProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.hide();
        }
    }

    @Override
    public void showProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.show();
        }
    }

    /**
     * Category and description together mark an item as filled in; new items lack both until a
     * search hit replaces them.
     */
    private boolean hasLineItem() {
        return mLineItem.getCategory() != null && mLineItem.getDescription() != null;
    }

    @Override
    public void setLineItemDetailsOnFragment() {
        mLineItemInfoFragment.setLineItemDetails(mLineItem);
    }

    /**
     * Called by the fragment once its views exist, so its image view is available here.
     */
    @Override
    public void setupLineItemInfoFragment() {

        // Do the first search here and set its lineItem
        if (!TextUtils.isEmpty(mWhatTheySaid) && !mAddNewItem) {
            mLineItem.setLastSearchQuery(mWhatTheySaid);
            doItemSearch(mWhatTheySaid, true);
        }

        // The icon provider must be set here before setUpNewLineItemDetails uses it.
        mItemIconProvider = ItemIconProvider.getInstance(getApplicationContext());

        ImageView itemImage = mLineItemInfoFragment.getItemImage();
        String category = mLineItem.getCategory();
        // Items without a category fall back to the fixed category "PRM" for icon and colour.
        if (category == null) {
            category = "PRM";
        }
        mItemIconColor = mItemIconProvider.bindLineItemVector(itemImage, category);

        setLollipopStatusBarColor();

        mLineItemInfoFragment.setTotalPriceColor(mItemIconColor);
        loadHeaderImageView();

        // A new item has no details yet, so the info section stays hidden until a search hit shows
        // it.
        if (mAddNewItem) {
            mLineItemInfoFragment.toggleInfoVisibility(false);
        }
    }

    @Override
    public void setSampleImage() {
        mLineItemInfoFragment.setSampleImage(mLineItem.getImageIds(), mProject.getId());
    }

    /**
     * Builds the search action only when a menu was requested and editing is on; otherwise the
     * search item is hidden or absent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShowMenu) {
            getMenuInflater().inflate(R.menu.menu_line_item, menu);
            mMenuSearch = menu.findItem(R.id.menu_search);

            if (!mEnableEditing) {
                mMenuSearch.setVisible(false);
            } else {
                mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuSearch);
                SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(this, this, mProject, mSearchBusi);

                setSearchViewCursorColor();
                mSearchView.setSuggestionsAdapter(suggestionAdapter);

                mSearchView.setQueryHint(getString(R.string.hint_item_search_text));

                // Opening the search view restores the item's last query without submitting it.
                mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mLineItem.getLastSearchQuery() != null) {
                            mSearchView.setQuery(mLineItem.getLastSearchQuery(), false);
                        }
                    }
                });

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Depending on a user preference, submit either accepts the first hit or
                        // just closes the keyboard when suggestions are listed.
                        if (mPrefs.useFirstResultOnTextSearch().get()) {
                            doItemSearch(query, false);
                            onSearchResultSelected(true);
                        } else {
                            if (!mSearchView.getSuggestionsAdapter().isEmpty()) {
                                hideKeyboard();
                            }
                        }

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Clearing the text keeps the stored query, so reopening the search
                        // restores it.
                        if (!newText.isEmpty()) {
                            mLineItem.setLastSearchQuery(newText);
                        }

                        return false; // we need this to show dropdown
                    }
                });

                // Seeds the stored query so the open listener shows the spoken text.
                if (!TextUtils.isEmpty(mWhatTheySaid)) {
                    mLineItem.setLastSearchQuery(mWhatTheySaid);
                }

                // Recolours the underline of the search field; the lookup can return null, which
                // leaves the default look.
                LinearLayout searchBar = (LinearLayout) mSearchView.findViewById(R.id.search_plate);

                if (searchBar != null) {
                    // mutate keeps the colour filter from reaching other users of the same
                    // drawable.
                    Drawable searchViewBackground = getResources().getDrawable(R.drawable.abc_edit_text_material);
                    searchViewBackground.mutate();
                    searchViewBackground.setColorFilter(getResources().getColor(
                        R.color.bottomLine), PorterDuff.Mode.SRC_ATOP);
                    searchBar.setBackground(searchViewBackground);
                }

                // Lets the search view grow to the full screen width.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                mSearchView.setMaxWidth(size.x);

                // Anchors the suggestion dropdown to a separate view and matches its width after
                // every layout pass.
                final SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
                autoCompleteTextView.setDropDownAnchor(R.id.dropdown_anchor);

                mSearchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        autoCompleteTextView.setDropDownWidth(mDropdownAnchor.getWidth());
                    }
                });

                mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocused) {
                        // workaround for issue where SearchView is left open
                        if (!isFocused) {
                            mSearchView.setIconified(true);
                            mSearchView.onActionViewCollapsed();
                        }
                    }
                });

                // Opens the search view for spoken text only on the first menu build.
                if (mWhatTheySaid != null && mFirstTimeInView) {
                    mSearchView.setIconified(false);
                }
            }
        }

        return true;
    }

    // Swaps the search text cursor drawable through reflection
    private void setSearchViewCursorColor() {
        // Reflection on a private TextView field; any exception is swallowed and the default
        // cursor remains.
        final TextView searchText = (TextView) mSearchView.findViewById(R.id.search_src_text);
        try {
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(searchText, R.drawable.cursor_drawable);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on every menu prepare: a new item shows the search open, an existing one shows it
     * closed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mMenuSearch != null) {
            if (mAddNewItem) {
                MenuItemCompat.expandActionView(mMenuSearch);
            } else {
                MenuItemCompat.collapseActionView(mMenuSearch);
            }
        }
        mFirstTimeInView = false;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fades in the toolbar colour and fades out its shadow as the header scrolls away, and moves
     * the header at half speed.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        float offset = scrollY / mParallaxImageHeight;

        // With an 810 px header: at 231 px offset ≈ 0.285 gives alpha 0; alpha reaches 1 at offset
        // 1.5 / 1.75 ≈ 0.857, about 694 px.
        float alpha = Math.max(0, offset * 1.7500001f - 0.50000006f);

        mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, mItemIconColor));
        mToolbarShadow.setAlpha(1 - alpha);
        // Integer division, e.g. scrollY 231 moves the header 115 px, giving the parallax effect.
        mHeaderImageView.setTranslationY(scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * mShowMenu is set before invalidating the menu because onCreateOptionsMenu reads it.
     */
    public void setupActionBarAndMenu(final Toolbar toolbar, boolean showMenu, String title) {
        setSupportActionBar(toolbar);

        mShowMenu = showMenu;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
            actionBar.invalidateOptionsMenu();
        }

        hideKeyboard();
    }

    /**
     * Also marks the project dirty on every call, even when the item itself was not written.
     */
    public void saveLineItem() {
        saveLineItemWithoutHidingKeyboard();
        mProjectBusi.setDirty(mProject, true);
        hideKeyboard();
    }

    /**
     * A completed project with no notes shows a toast instead, since notes there cannot be added.
     */
    public void startLineItemNotesEditActivity() {
        if (mLineItem == null) {
            Timber.e("Can't start LineItemNoteEditActivity because the lineItem is null");
        } else if (mProject.isCompleted() && Strings.isNullOrEmpty(mLineItem.getNotes())) {
            Toast noNotesToast = Toast.makeText(LineItemDetailsFragmentActivity.this, R.string.no_item_notes, Toast.LENGTH_LONG);
            // Shows the toast 180 px above the bottom, centred.
            noNotesToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 180);
            noNotesToast.show();
        } else {
            if (mLineItem != null) {
                LineItemNotesEditActivity_.intent(this).mProjectId(mProjectId).mLineItemId(mLineItemId).mToolbarColor(mItemIconColor).start();
                this.overridePendingTransition(R.anim.slide_from_center_horizontal, R.anim.slide_to_center_horizontal);
            }
        }
    }

    /**
     * A completed project with no images shows a toast instead of opening the image screen.
     */
    public void startEstimateAttachImageActivity() {
        if (mProject.isCompleted() && mLineItem.getImageIds().isEmpty()) {
            Toast noImagesToast = Toast.makeText(LineItemDetailsFragmentActivity.this, R.string.no_item_notes, Toast.LENGTH_LONG);
            noImagesToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 180);
            noImagesToast.show();
        } else {
            hideKeyboard();
            EstimateAttachImageActivity_.intent(this).mProjectId(mProjectId).mLineItemId(mLineItemId).mToolbarColor(mItemIconColor).start();
            this.overridePendingTransition(R.anim.slide_from_center_horizontal, R.anim.slide_to_center_horizontal);
        }
    }

    /**
     * Opens the edit screen with the same project, item id and toolbar colour; on return onResume
     * reloads the item.
     */
    public void startLineItemEditActivity() {
        LineItemEditActivity_.intent(this).mProjectId(mProjectId).mLineItemId(mLineItemId).mToolbarColor(mItemIconColor).start();
        this.overridePendingTransition(R.anim.slide_from_center_horizontal, R.anim.slide_to_center_horizontal);
    }
}
