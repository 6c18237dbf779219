/*
 * Shows a review list of a form's summary rows in a RecyclerView, with a fast scroller and a
 * section title indicator, and lets the user jump to, repeat or delete groups of controls. A
 * loader builds the rows in the background from a FormDataProvider. That provider is the one
 * returned by FormMaster, or, when that is null, a new one built from the form id and project id
 * in the launching intent. Tapping a summary row stores its ControlPath in the activity intent,
 * sets result code 5 and finishes the activity. The repeat and delete buttons change the provider,
 * rebuild the adapter from fresh summaries and put the scroll position back where it was saved
 * just before the change.
 */
package com.selrolix.mobile.fragments.forms;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selrolix.mobile.FormMaster;
import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.FormAnswerBusi;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.busi.FormGroupInstanceBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormDataProvider;
import com.selrolix.mobile.data.forms.FormReviewSummary;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.sectionIndicator.SectionTitleIndicator;
import com.selrolix.mobile.sectionIndicator.VerticalRecyclerViewFastScroller;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EFragment
public class FormReviewFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<FormReviewSummary>> {
    @ViewById(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @ViewById(R.id.sectionTitleIndicator)
    SectionTitleIndicator mSectionTitleIndicator;

    @ViewById(R.id.verticalRecyclerViewFastScroller)
    VerticalRecyclerViewFastScroller mVerticalRecyclerViewFastScroller;

    @ViewById(R.id.maskedProgressBar)
    MaskedProgressBarRelativeLayout mMaskedProgressBar;

    @Bean
    FormBusi mFormBusi;

    @Bean
    FormAnswerBusi mFormAnswerBusi;

    @Bean
    ImageInfoBusi mImageInfoBusi;

    @Bean
    ProjectBusi mProjectBusi;

    private String mFormId;
    private long mProjectId;
    /**
     * Read from the intent and may be null. It is used for the first scroll after loading and is
     * replaced when the group it points into is deleted.
     */
    private ControlPath mLastViewedControlPath;
    /**
     * Assigned in loadForm on the loader's background thread, then read by the adapter's click
     * listeners on the UI thread.
     */
    private FormDataProvider mFormDataProvider;
    /**
     * Pixel top of the first visible row, saved together with mFirstItemInView by
     * saveCurrentPositionInRecyclerView and read back by scrollToSavedPositionInRecyclerView.
     */
    private float mCurrentTopOffset;
    private int mFirstItemInView;

    @Override
    public Loader<ArrayList<FormReviewSummary>> onCreateLoader(final int id, Bundle args) {
        // The progress mask shown here is hidden again at the end of onLoadFinished.
        showProgress();
        return new SimpleObjectLoader<ArrayList<FormReviewSummary>>(getActivity()) {
            @Override
            public ArrayList<FormReviewSummary> loadInBackground() {
                // Runs off the main thread, so loadForm must not touch views.
                return loadForm();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<FormReviewSummary>> loader, ArrayList<FormReviewSummary> data) {
        // Each delivered result gets a new adapter, which also rebuilds the header list used for
        // sections.
        mRecyclerView.setAdapter(new FormReviewAdapter(data));
        mVerticalRecyclerViewFastScroller.setRecyclerView(mRecyclerView);
        // Connect the recycler to the scroller (to let the scroller scroll the list)
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(mVerticalRecyclerViewFastScroller.getOnScrollListener());
        // Connect the scroller to the indicator (to let the indicator draw it)
        mVerticalRecyclerViewFastScroller.setSectionIndicator(mSectionTitleIndicator);
        // The layout manager is replaced after the adapter is set, and the scroll to the last
        // viewed control then overrides the position kept there.
        setupRecyclerViewLayoutManager();
        scrollToLastViewedPositionInFormFragmentControllerInRecyclerView();
        hideProgress();
    }

    /**
     * Swaps in a fresh LinearLayoutManager but keeps the first completely visible item at the top.
     */
    public void setupRecyclerViewLayoutManager() {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Nothing is released here, because each adapter holds its own list of summaries.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<FormReviewSummary>> loader) {
    }

    @AfterViews
    void afterViews() {
        mFormId = getActivity().getIntent().getStringExtra("formId");
        // Defaults to 0 when the intent has no project id.
        mProjectId = getActivity().getIntent().getLongExtra("projectId", 0);
        mLastViewedControlPath = (ControlPath) getActivity().getIntent().getSerializableExtra("lastViewedControlPath");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        // Loader id 1 on the activity's loader manager. If a loader with that id already exists,
        // initLoader reuses it instead of loading again.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);
    }

    /**
     * Uses the provider from FormMaster when there is one. Otherwise it loads the form by mFormId
     * and builds a provider for mProjectId.
     */
    private ArrayList<FormReviewSummary> loadForm() {
        mFormDataProvider = FormMaster.getFormDataProvider();
        if (mFormDataProvider == null) {
            Form form = mFormBusi.getForm(mFormId);
            mFormDataProvider = new FormDataProvider(form, mProjectId, mFormAnswerBusi, mImageInfoBusi,
                    FormGroupInstanceBusi_.getInstance_(getContext()), mProjectBusi);
        }
        return mFormDataProvider.getFormReviewSummaries();
    }

    private void hideProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.hide();
        }
    }

    private void showProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.show();
        }
    }

    /**
     * Records the first visible row and its view's top offset, which is negative when the row is
     * partly scrolled off. For example, row 7 at top -40 is later restored to row 7 with offset
     * -40. It needs at least one visible row.
     */
    private void saveCurrentPositionInRecyclerView() {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mFirstItemInView = manager.findFirstVisibleItemPosition();
        View firstItemView = manager.findViewByPosition(mFirstItemInView);
        mCurrentTopOffset = firstItemView.getTop();
    }

    /**
     * Restores the pair saved by saveCurrentPositionInRecyclerView, so it must be called after a
     * save.
     */
    private void scrollToSavedPositionInRecyclerView() {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(mFirstItemInView, (int) mCurrentTopOffset);
    }

    private void scrollToLastViewedPositionInFormFragmentControllerInRecyclerView() {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // If no row matches mLastViewedControlPath, the adapter returns the row count, which is
        // one past the last row.
        int lastViewedHeaderIndex =
                ((FormReviewAdapter) mRecyclerView.getAdapter()).getPositionFromControlPath(mLastViewedControlPath);
        manager.scrollToPosition(lastViewedHeaderIndex);
    }

    // Item view types: 0 = header, 1 = summary, 2 = repeat button, 3 = duplicate header
    class FormReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
        /**
         * All rows in display order. The adapter position equals the list index.
         */
        private final ArrayList<FormReviewSummary> mFormReviewSummaries;
        /**
         * Only header rows (SECTION_START and SECTION_START_WITH_DELETE), returned by getSections
         * for the section indicator.
         */
        private final ArrayList<FormReviewSummary> mHeaders;
        /**
         * The view tag is the ControlPath set in bindSummary. Result code 5 with the
         * form_control_id_to_select extra tells the calling activity which control to open.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlPath controlPath = (ControlPath) v.getTag();
                getActivity().getIntent().putExtra("form_control_id_to_select", controlPath);
                getActivity().setResult(5, getActivity().getIntent());
                getActivity().finish();
            }
        };

        /**
         * The tag is the header id set in bindSectionRepeat. The provider adds a group instance,
         * and a new adapter is built from its updated summaries. The position is saved before the
         * adapter swap and restored after it, so the view stays where the user was.
         */
        private View.OnClickListener mOnRepeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String headerId = (String) v.getTag();
                showProgress();
                saveCurrentPositionInRecyclerView();
                mFormDataProvider.onDuplicateClick(headerId);
                mRecyclerView.setAdapter(new FormReviewAdapter(mFormDataProvider.getFormReviewSummaries()));
                scrollToSavedPositionInRecyclerView();
                hideProgress();
            }
        };

        /**
         * The tag is the header's ControlPath. The header label is read before the provider
         * deletes the group, and the snackbar shows it, for example "Room 2 Deleted".
         */
        private View.OnClickListener mOnDeleteDuplicateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ControlPath controlPath = (ControlPath) v.getTag();
                showProgress();
                saveCurrentPositionInRecyclerView();
                String headerLabel = mFormDataProvider.getHeaderLabel(controlPath.HeaderId);
                mFormDataProvider.onDeleteDuplicateClick(controlPath.HeaderId, controlPath.GroupId);
                mRecyclerView.setAdapter(new FormReviewAdapter(mFormDataProvider.getFormReviewSummaries()));
                String message = headerLabel + " Deleted";
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Undo restores the group by header id only and rebuilds the list
                                // with the same save and restore of the scroll position.
                                // mLastViewedControlPath and the activity result are left as they
                                // were.
                                saveCurrentPositionInRecyclerView();
                                mFormDataProvider.undoDuplicateGroupDeletion(controlPath.HeaderId);
                                mRecyclerView.setAdapter(new FormReviewAdapter(mFormDataProvider.getFormReviewSummaries()));
                                scrollToSavedPositionInRecyclerView();
                            }
                        }).setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorSnackBarAction)).show();
                // When the deleted group holds the last viewed control, the selection moves to the
                // first control under the same header id. It is stored as result 5 without
                // finishing, so the activity returns it whenever it closes.
                if (mLastViewedControlPath != null && mLastViewedControlPath.GroupId.equals(controlPath.GroupId)) {
                    mLastViewedControlPath = mFormDataProvider.getControlPathAtIndex(
                            mFormDataProvider.getIndexOfFirstControlWithHeaderId(mLastViewedControlPath.HeaderId));
                    getActivity().getIntent().putExtra("form_control_id_to_select", mLastViewedControlPath);
                    getActivity().setResult(5, getActivity().getIntent());
                }
                scrollToSavedPositionInRecyclerView();
                hideProgress();
            }
        };

        /**
         * Copies the header rows out once, in list order, for section lookup.
         */
        FormReviewAdapter(ArrayList<FormReviewSummary> formReviewSummaries) {
            mFormReviewSummaries = formReviewSummaries;
            mHeaders = new ArrayList<>();
            for (FormReviewSummary s : formReviewSummaries) {
                if (s.ItemViewType == FormReviewSummary.SECTION_START ||
                        s.ItemViewType == FormReviewSummary.SECTION_START_WITH_DELETE) {
                    mHeaders.add(s);
                }
            }
        }

        /**
         * Both header kinds use the same layout, but only SECTION_START_WITH_DELETE gets the
         * delete listener. Any type that is not a header or a repeat row gets the summary layout
         * with the row tap listener.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == FormReviewSummary.SECTION_START) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_select_form_header, parent, false);
                viewHolder = new FormReviewHeaderViewHolder(v);
            } else if (viewType == FormReviewSummary.SECTION_START_WITH_DELETE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_select_form_header, parent, false);
                FormReviewHeaderViewHolder holder = new FormReviewHeaderViewHolder(v);
                holder.setClickListener(mOnDeleteDuplicateClickListener);
                viewHolder = holder;
            } else if (viewType == FormReviewSummary.SECTION_REPEAT) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_select_form_control_repeat, parent, false);
                FormReviewRepeatViewHolder repeatViewHolder = new FormReviewRepeatViewHolder(v);
                repeatViewHolder.setClickListener(mOnRepeatClickListener);
                viewHolder = repeatViewHolder;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_select_form_control, parent, false);
                final FormReviewViewHolder vh = new FormReviewViewHolder(v);
                vh.setClickListener(mOnClickListener);
                viewHolder = vh;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FormReviewSummary formReviewSummary = mFormReviewSummaries.get(position);
            // Any type other than the two header kinds and SUMMARY is bound as a repeat row,
            // matching the SECTION_REPEAT holder.
            if (getItemViewType(position) == FormReviewSummary.SECTION_START ||
                    getItemViewType(position) == FormReviewSummary.SECTION_START_WITH_DELETE) {
                bindHeader((FormReviewHeaderViewHolder) viewHolder, formReviewSummary);
            } else if (getItemViewType(position) == FormReviewSummary.SUMMARY) {
                bindSummary((FormReviewViewHolder) viewHolder, formReviewSummary);
            } else {
                bindSectionRepeat((FormReviewRepeatViewHolder) viewHolder, formReviewSummary);
            }
        }

        private void bindSectionRepeat(FormReviewRepeatViewHolder viewHolder, FormReviewSummary formReviewSummary) {
            // For example, a row titled "Room" shows the button text "Add Room".
            viewHolder.Button.setText(String.format("Add %s", formReviewSummary.Title));
            viewHolder.setControlId(formReviewSummary.HeaderId);
        }

        private void bindSummary(FormReviewViewHolder viewHolder, FormReviewSummary formReviewSummary) {
            viewHolder.Number.setText(formReviewSummary.Number);
            viewHolder.Title.setText(formReviewSummary.Title);
            viewHolder.SubTitle.setText(formReviewSummary.SubTitle);
            // INVISIBLE, unlike GONE, keeps the icon's space, so flagged and unflagged rows line
            // up.
            viewHolder.Error.setVisibility(formReviewSummary.Flagged ? View.VISIBLE : View.INVISIBLE);
            viewHolder.setControlPath(formReviewSummary.ControlPath);
        }

        private void bindHeader(FormReviewHeaderViewHolder viewHolder, FormReviewSummary formReviewSummary) {
            viewHolder.Title.setText(formReviewSummary.Title);
            // Only deletable headers show the button and carry a tag. RecyclerView reuses holders
            // per view type, so a plain header never gets one of these holders.
            if (formReviewSummary.ItemViewType == FormReviewSummary.SECTION_START_WITH_DELETE) {
                viewHolder.DeleteButton.setVisibility(View.VISIBLE);
                viewHolder.setControlPath(formReviewSummary.ControlPath);
            }
        }

        /**
         * Linear search by ControlPath.equals. When nothing matches it returns the list size, for
         * example 12 for a 12-row list.
         */
        int getPositionFromControlPath(ControlPath controlPath) {
            int index = 0;
            for (FormReviewSummary reviewSummary : mFormReviewSummaries) {
                if (reviewSummary.ControlPath.equals(controlPath)) {
                    break;
                }
                index++;
            }
            return index;
        }

        @Override
        public int getItemCount() {
            return mFormReviewSummaries.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mFormReviewSummaries.get(position).ItemViewType;
        }

        @Override
        public Object[] getSections() {
            return mHeaders.toArray();
        }

        @Override
        public int getPositionForSection(int groupIndex) {
            // Always returns 0, whatever section is asked for.
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Clamps past-the-end positions to the last row, so with 10 rows, position 10 reads
            // row 9. It assumes at least one row exists.
            if (position >= mFormReviewSummaries.size()) {
                position = mFormReviewSummaries.size() - 1;
            }
            FormReviewSummary summary = mFormReviewSummaries.get(position);
            // The section is the row's GroupIndex, not its index in mHeaders.
            return summary.GroupIndex;
        }
    }

    /**
     * Summary row holder. The ControlPath tag sits on the whole row view, so a tap anywhere on the
     * row selects it.
     */
    class FormReviewViewHolder extends RecyclerView.ViewHolder {
        final TextView Title;
        final TextView SubTitle;
        public final View Error;
        private final TextView Number;

        FormReviewViewHolder(View itemView) {
            super(itemView);
            Number = (TextView) itemView.findViewById(R.id.number);
            Title = (TextView) itemView.findViewById(R.id.title);
            SubTitle = (TextView) itemView.findViewById(R.id.subTitle);
            Error = itemView.findViewById(R.id.errorImageView);
        }

        void setClickListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }

        void setControlPath(ControlPath controlPath) {
            itemView.setTag(controlPath);
        }
    }

    /**
     * Header holder. The tag and listener go on the delete button, not on the row.
     */
    class FormReviewHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView Title;
        final LinearLayout DeleteButton;

        FormReviewHeaderViewHolder(View itemView) {
            super(itemView);
            DeleteButton = (LinearLayout) itemView.findViewById(R.id.deleteRepeat);
            Title = (TextView) itemView.findViewById(R.id.title);
        }

        void setClickListener(View.OnClickListener clickListener) {
            DeleteButton.setOnClickListener(clickListener);
        }

        void setControlPath(ControlPath controlPath) {
            DeleteButton.setTag(controlPath);
        }
    }

    /**
     * Repeat row holder. The button's tag is a header id string, not a ControlPath.
     */
    class FormReviewRepeatViewHolder extends RecyclerView.ViewHolder {
        public Button Button;

        FormReviewRepeatViewHolder(View itemView) {
            super(itemView);
            Button = (Button) itemView.findViewById(R.id.button);
        }

        void setClickListener(View.OnClickListener clickListener) {
            Button.setOnClickListener(clickListener);
        }

        public void setControlId(String controlId) {
            Button.setTag(controlId);
        }
    }
}
