/*
 * Shows one group's line items in a list and lets the user add items by voice search or through a
 * details screen, edit or delete the group, and delete line items or undo their deletion. Line
 * items come from a cursor loader (id 0) keyed by mGroupId and are swapped into the adapter. Each
 * line item change goes through the business objects, and refreshLineItems then reloads the group,
 * the project and the cursor. Voice input runs from showAddLineItemDialog through the speech
 * callbacks into a one-shot search loader (id 2); the item it finds is stored and reported to the
 * host. The host activity must implement OnGroupListener, and GroupFragment_ fills in the service
 * and view fields before afterViews runs.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.LineItemDetailsFragmentActivity_;
import com.selrolix.mobile.adapters.LineItemAdapter;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.analytics.events.LineItemEvent;
import com.selrolix.mobile.analytics.events.SearchEvent;
import com.selrolix.mobile.busi.GroupBusi;
import com.selrolix.mobile.busi.LineItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.SearchBusi;
import com.selrolix.mobile.controllers.ActionModeController;
import com.selrolix.mobile.controllers.PrmVoiceRecognitionDialog;
import com.selrolix.mobile.controllers.SpeechRecognition;
import com.selrolix.mobile.controllers.test.TestingSpeechRecognition;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.databinding.GroupBinding;
import com.selrolix.mobile.interfaces.RemoteUnitPriceRequest;
import com.selrolix.mobile.interfaces.SpeechListener;
import com.selrolix.mobile.loaders.LineItemCursorLoader;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.voiceCommands.ItemSearchResponse;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.vm.GroupViewModel;

public class GroupFragment extends Fragment implements
                                            LineItemAdapter.LineItemAdapterListener,
                                            SpeechRecognition.VoiceSearchListener {

    /**
     * Cached group, reloaded by initialize and refreshLineItems; the search loader and the menu
     * actions read this copy.
     */
    private Group mGroup;

    /**
     * Cached project, reloaded together with mGroup; the search loader reads its id and price list
     * name.
     */
    private Project mProject;
    
    GroupBusi mGroupBusi;
    
    /**
     * Set from the fragment arguments under the key mGroupId; it stays 0 if the arguments lack
     * that key.
     */
    protected long mGroupId;
    
    protected long mProjectId;
    
    ListView mLineItemListView;
    
    ImageButton mGroupMenuButton;

    DefaultPreferences_ mPreferences;

    ProjectBusi mProjectBusi;
    
    LineItemBusi mLineItemBusi;
    
    ImageHelper mImageHelper;
    
    SearchBusi mSearchBusi;
    
    Tracker mTracker;

    PrmNet mPRMNet;
    
    ActionModeController mActionModeController;
    
    PrmConnectivityManager mPrmConnectivityManager;
    
    OnGroupListener mCallback;

    /**
     * True only while the project is not completed; it is passed to the adapter and the details
     * screen, and it enables the group menu items.
     */
    protected boolean mEnableEditing;

    /**
     * Last recognized voice query, sent as extra_what_they_said when an auto-added item is opened
     * for editing; it is kept in saved state across recreation.
     */
    protected String mWhatTheySaid;

    /**
     * Set in onPause so that the next onResume reloads; for a new instance it is false, so the
     * first resume does not repeat the load that afterViews already started.
     */
    protected boolean mPaused;

    private LineItemAdapter mLineItemAdapter;
    
    private SpeechListener mSpeech;

    /**
     * Created on the first voice search and reused for later ones.
     */
    private PrmVoiceRecognitionDialog mProgressDialog;
    
    /**
     * Passes both ids as arguments, so they survive recreation and GroupFragment_ reads them back
     * in onCreate.
     */
    public static GroupFragment getInstance(long groupId, long projectId) {
        return GroupFragment_.builder().mGroupId(groupId).mProjectId(projectId).build();
    }
    
    /**
     * Host callbacks; onAttach requires the context to implement this interface, otherwise
     * attaching fails with ClassCastException.
     */
    public interface OnGroupListener {
        void onAddLineItem(GroupFragment fragment, LineItem lineItem);
        void onDeleteLineItem(GroupFragment fragment, Iterable<Long> lineItems);
        void onDeleteGroup(Group group);
        void onEdit(Group group);
    }

    /**
     * Runs from afterViews, after saved state was restored, so the restored mEnableEditing is
     * recomputed here from the project's current completion state.
     */
    public void initialize() {
        mGroup = mGroupBusi.getGroup(mGroupId);
        mProject = mProjectBusi.getProjectById(mProjectId);
        mEnableEditing = !mProject.isCompleted();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any open item selection mode before the fragment goes to the background.
        mActionModeController.finishActionMode();
        mPaused = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Reloads only after a pause, since items may have changed in the meantime, for example in
        // the details activity started from here.
        if(mPaused) {
            refreshLineItems();

            mPaused = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is built directly from mGroupId because mGroup is not loaded until
        // afterViews; refreshLineItems later looks this binding up again from the root view.
        GroupBinding binding = GroupBinding.inflate(inflater, container, false);
        GroupViewModel vm = new GroupViewModel(mGroupBusi.getGroup(mGroupId));
        binding.setVm(vm);
        return binding.getRoot();
    }

    /**
     * Runs once the views are bound; initialize must come first because the adapter takes
     * mEnableEditing.
     */
    void afterViews() {
        initialize();
        mLineItemAdapter = new LineItemAdapter(getActivity(), mEnableEditing, this, mActionModeController);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLineItemListView.setAdapter(mLineItemAdapter);
        mGroupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.group_actions, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(mMenuItemClickListener);

                // Example: with one group in the project, delete is removed so the last group
                // cannot be deleted from here; with three groups it is shown, but greyed out when
                // editing is disabled.
                if (shouldNotShowGroupDeleteMenuOption()) {
                    popupMenu.getMenu().removeItem(R.id.menu_group_delete);
                } else {
                    popupMenu.getMenu().findItem(R.id.menu_group_delete).setEnabled(mEnableEditing);
                }
                popupMenu.getMenu().findItem(R.id.menu_group_edit).setEnabled(mEnableEditing);
                popupMenu.show();
            }
        });

        // Registers a touch listener on the root layout that consumes no events
        CoordinatorLayout rootLayout = (CoordinatorLayout)getView();
        if(rootLayout != null) {
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        // Starts the first item load; onResume skips its own refresh until a pause has happened.
        refreshLineItems();
    }

    private boolean shouldNotShowGroupDeleteMenuOption() {
        // Example: a count of 0 or 1 hides delete; a count of 2 or more shows it.
        return mGroupBusi.getGroupCount(mProjectId) <= 1;
    }

    private boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 200 is the request code that showAddLineItemDialog uses for RECORD_AUDIO.
        switch (requestCode) {
            case 200:
                if (grantResults.length == 0) {
                    break; // cancelled: no new request until the next add
                }
                // A denial switches voice recognition off in preferences, so the retry below goes
                // straight to the details screen instead of asking again; after a grant, the retry
                // starts voice search.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    mPreferences.edit().enableVoiceRecognition().put(false).apply();
                }
                showAddLineItemDialog();
        }
    }
    
    /**
     * Takes one of three paths. With voice on but no microphone permission, it asks for the
     * permission with code 200 and resumes in onRequestPermissionsResult. With voice off, it opens
     * the details activity to add an item with empty spoken text. Otherwise it starts speech
     * recognition and shows the progress dialog. If mPreferences is null, nothing happens.
     */
    void showAddLineItemDialog() {
        if (mPreferences != null) {
            Boolean enableVoiceRecognition = mPreferences.enableVoiceRecognition().get();

            if (enableVoiceRecognition && !hasRecordAudioPermission()) {
                requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 200);
            } else if (!enableVoiceRecognition) {
                LineItemDetailsFragmentActivity_.intent(getActivity())
                        .mProjectId(mProjectId).mWhatTheySaid("")
                        .mAddNewItem(true).mGroupId(mGroupId).start();
            } else {
                // The useVoiceSearchTesting preference selects the testing recognizer instead of
                // the real one.
                mSpeech =  mPreferences.useVoiceSearchTesting().get()
                         ? new TestingSpeechRecognition()
                         : new SpeechRecognition();

                // This fragment receives the result or error callback, and each of those detaches
                // it again.
                mSpeech.addListener(GroupFragment.this);
                mSpeech.doVoiceRecognition(getActivity());

                if(mProgressDialog == null) {
                    mProgressDialog = new PrmVoiceRecognitionDialog(getActivity());
                }
                mProgressDialog.show(mSpeech);
            }
        }
    }

    @Override
    public void onSpeechRecognitionResult(final String query) {
        // The recognizer is detached and stopped first so that no further results arrive; the
        // progress dialog stays up until the search loader finishes.
        mSpeech.removeListener(this);
        mSpeech.stop();
        mTracker.event(SearchEvent.voice(query));
        doItemSearch(query);
        // Stored after the search starts, but the loader result arrives later, so
        // editAddedLineItems still sees this text.
        mWhatTheySaid = query;
    }

    private void doItemSearch(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        // Uses loader id 2 with the query in args; restartLoader discards any earlier search still
        // held under that id.
        getLoaderManager().restartLoader(2, args, mPerformQueryCallbacks);
    }

    @Override
    public void onSpeechRecognitionError(String error) {
        mSpeech.removeListener(this);
        mSpeech.stop();
        hideSpeechProgress();
        String errorMessage = "Please, try again";
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void hideSpeechProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Saves the item and reloads the list before reporting to the host, so the item is already
     * stored when the host is told.
     */
    private void onAddLineItem(LineItem lineItem) {
        if(lineItem != null) {
            mLineItemBusi.add(lineItem);
            refreshLineItems();

            mCallback.onAddLineItem(this, lineItem);
        }
    }

    /**
     * Opens the details activity for an item added from a voice search, passing its id and the
     * last spoken query under string keys.
     */
    public void editAddedLineItems(LineItem lineItem) {
        mTracker.event(LineItemEvent.lineItemAutoAddConfirmationEdit());

        Intent detailActivity = new Intent(getActivity(), LineItemDetailsFragmentActivity_.class);
        detailActivity.putExtra("projectId", mProjectId);
        detailActivity.putExtra("extra_line_item_id", lineItem.get_id());
        detailActivity.putExtra("extra_what_they_said", mWhatTheySaid);
        startActivity(detailActivity);
    }

    @Override
    public void onDeletedItems(Iterable<Long> deletedItems) {
        mLineItemBusi.deleteLineItemsById(deletedItems);
        mCallback.onDeleteLineItem(this, deletedItems);
        refreshLineItems();
    }

    public void undoDeleteLineItems(Iterable<Long> lineItems) {
        mLineItemBusi.undoDelete(lineItems);
        refreshLineItems();
    }

    /**
     * Loader id 0 queries the items of mGroupId; each result replaces the adapter's cursor, and a
     * reset clears it so the adapter never keeps a cursor the loader has released.
     */
    private final LoaderCallbacks<Cursor> mLineItemLoaderCallBacks = new LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new LineItemCursorLoader(getActivity(), mGroupId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mLineItemAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mLineItemAdapter.swapCursor(null);
        }
    };

    /**
     * Handles the two group actions; when deleting, the host is told after the group is removed in
     * storage, and any other item id returns false.
     */
    private final PopupMenu.OnMenuItemClickListener mMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_group_delete:
                    mGroupBusi.deleteGroup(mGroup);
                    mCallback.onDeleteGroup(mGroup);
                    return true;
                case R.id.menu_group_edit:
                    if(mCallback != null)
                        mCallback.onEdit(mGroup);
                    return true;
            }
            return false;
        }
    };

    public void refreshLineItems() {
        // Needs the view to exist, because the binding is fetched from getView(); a fresh view
        // model replaces the old one so changed group data is shown. Restarting loader 0 runs the
        // query again even if the loader already exists.
        mGroup = mGroupBusi.getGroup(mGroupId);
        DataBindingUtil.<GroupBinding>getBinding(getView()).setVm(new GroupViewModel(mGroup));
        mProject = mProjectBusi.getProjectById(mProjectId);
        getLoaderManager().restartLoader(0, null, mLineItemLoaderCallBacks);
    }
    
    @Override
    public void onItemClick(Object tag) {
        // The adapter's tag must be the item's Long id; the details screen opens with the current
        // mEnableEditing.
        long id = (Long)tag;
        LineItemDetailsFragmentActivity_.intent(getActivity()).mProjectId(mProjectId)
                .mAddNewItem(false).mLineItemId(id).mEnableEditing(mEnableEditing).start();
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the cast at attach time, so a wrong host fails at once with a message naming the
        // context instead of on the first callback.
        try {
            mCallback = (OnGroupListener)context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGroupListener");
        }
    }

    /**
     * Loader id 2 searches with the spoken query, asking for one result and taking the item at
     * index 0 for this group and project.
     */
    private final LoaderCallbacks<LineItem> mPerformQueryCallbacks = new LoaderCallbacks<LineItem>() {

        @Override
        public Loader<LineItem> onCreateLoader(int id, final Bundle args) {
            return new SimpleObjectLoader<LineItem>(getActivity()) {
                @Override
                public LineItem loadInBackground() {
                    ItemSearchResponse response = mSearchBusi.indexSearch(args.getString("query"), 1, mGroup, mProject);
                    return response.getLineItem(0, mGroup, new RemoteUnitPriceRequest() {
                        @Override
                        public void setUnitPrice(LineItem lineItem) {
                            // Fetches the unit price only when the project has an id and the
                            // connectivity manager allows network use; otherwise the item keeps
                            // the price it already had.
                            if (mProject.hasId() && mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                                Double unitPrice = mPRMNet.getUnitPrice(mProject.getId(),
                                        mProject.getPriceListName(),
                                        lineItem.getCategory(), lineItem.getSelector(), lineItem.getActivitySymbol());

                                lineItem.setUnitPrice(unitPrice);
                            }
                        }
                    });
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<LineItem> loader, LineItem response) {
            // Closes the voice dialog in both outcomes: a found item is added, and no match shows
            // a toast.
            hideSpeechProgress();
            if (response != null) {
                onAddLineItem(response);
            } else {
                String message = "No matching items found";
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            // Destroying the finished loader stops the same result from being delivered again
            // later, which would add the item twice; the next search restarts id 2.
            getLoaderManager().destroyLoader(2);
        }


        @Override
        public void onLoaderReset(Loader<LineItem> loader) { }
    };
}
