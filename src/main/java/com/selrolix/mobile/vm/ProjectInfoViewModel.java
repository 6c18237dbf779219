/*
 * Backs a project-info form through Android data binding, reading every bound value straight from
 * a Project loaded once in the constructor. The setters and the file-number watcher write each
 * edit both to that Project and to a diff container, and save() later sends only the recorded
 * changes to ProjectBusi. Spinner adapters are built whenever a list arrives through the
 * set...List methods. validate() turns the labels of missing required fields red, and editing a
 * field turns its label back to the default color. Date fields open a calendar dialog that the
 * host shows through the Listener, and the chosen date comes back through the tag it was shown
 * with.
 */
package com.selrolix.mobile.vm;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.common.base.Strings;
import com.selrolix.mobile.BR;
import com.selrolix.mobile.R;
import com.selrolix.mobile.adapters.PrmEntitySpinnerAdapter;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.Allowable;
import com.selrolix.mobile.data.EstimateType;
import com.selrolix.mobile.data.Estimator;
import com.selrolix.mobile.data.MyPricing;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.utils.projectDiff.CVProjectDiffContainer;
import com.selrolix.mobile.views.ViewBinder;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class ProjectInfoViewModel extends BaseObservable {
	private final Context mContext;

	/**
	 * Records only the fields the user edited; save() asks it whether anything changed and takes
	 * its content values, so untouched columns are not written.
	 */
	private final CVProjectDiffContainer mProjectDiffContainer = new CVProjectDiffContainer();
	private final ProjectBusi mProjectBusi;
	/**
	 * Loaded once and changed in place by the setters, so the bound getters show edits immediately
	 * without a reload.
	 */
	private final Project mProject;
	private final int mDefaultLabelColor;
	private final int mRequiredLabelColor = Color.RED;
	private final Listener mListener;


	private PrmEntitySpinnerAdapter<Estimator> mEstimatorAdapter;
	private PrmEntitySpinnerAdapter<EstimateType> mEstimateTypeAdapter;
	private PrmEntitySpinnerAdapter<Allowable> mAllowableAdapter;
	private PrmEntitySpinnerAdapter<MyPricing> mMyPricingAdapter;
	private ArrayAdapter<String> mTaxJurisdictionAdapter;

	/**
	 * Each label color holds either mDefaultLabelColor or mRequiredLabelColor; validate() switches
	 * it to red and the matching field edit switches it back.
	 */
	private int mJobBeganLabelColor;
	private int mJobCompletedLabelColor;
	private int mEstimateTypeLabelColor;
	private int mFileNumberLabelColor;
	/**
	 * Starts false, so the pricing section depends only on project validity until setOffline is
	 * called.
	 */
	private boolean mOffline;


	/**
	 * @param projectId Android _ID of project
	 * */
	public ProjectInfoViewModel(Context context, ProjectBusi projectBusi, long projectId, Listener dialogListener) {
		mProjectBusi = projectBusi;
		mContext = context;
		mProject = mProjectBusi.getProjectById(projectId);

		// The Resources.getColor overload that takes a Theme exists only from API 23 (M); older
		// devices must use the deprecated one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mDefaultLabelColor = context.getResources().getColor(R.color.prm_text_color, null);
		}
		else {
			//noinspection deprecation
			mDefaultLabelColor = context.getResources().getColor(R.color.prm_text_color);
		}
		mListener = dialogListener;

		// assume everything is valid until at least one invalid case is found
		mFileNumberLabelColor = mJobBeganLabelColor = mJobCompletedLabelColor = mEstimateTypeLabelColor = mDefaultLabelColor;
	}


	@SuppressWarnings("unused") // name used in layout
	public String getProjectName() {
		return mProject.getName();
	}

    @SuppressWarnings("unused") // name used in layout
    public String getAddress() {
        return mProject.getAddress();
    }

	@SuppressWarnings("unused") // name used in layout
	public String getFileNumber() {
		return mProject.getFileNumber();
	}


	@SuppressWarnings("unused") // name used in layout
	public String getPriceListName() {
		return mProject.getPriceListName();
	}

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getProjectNotes() {
		return mProject.getProjectNotes();
	}

	@SuppressWarnings("unused") // name used in layout
	public void setProjectNotes(String notes) {
		// The diff records the notes so save() writes them; the Project copy keeps getProjectNotes
		// in step with the edit.
		mProjectDiffContainer.setProjectNotes(notes);
		mProject.setProjectNotes(notes);
	}


	private void setFileNumberMissing(boolean missing) {
		setFileNumberLabelColor(missing ? mRequiredLabelColor : mDefaultLabelColor);
	}



	@SuppressWarnings("unused") // name used in layout
	public TextWatcher getFileNumberTextWatcher(){
		// A new watcher is returned on each call. onTextChanged runs on every keystroke, clears
		// the red label even when the text becomes empty, and stores the whole current text in
		// both Project and diff.
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setFileNumberMissing(false);
				mProject.setFileNumber(s.toString());
				mProjectDiffContainer.setFileNumber(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public int getFileNumberLabelColor() {
		return mFileNumberLabelColor;
	}

	private void setFileNumberLabelColor(int color) {
		mFileNumberLabelColor = color;
		// BR.fileNumberLabelColor is generated from the @Bindable getter; firing it makes the
		// bound label re-read the color.
		notifyPropertyChanged(BR.fileNumberLabelColor);
	}


	@SuppressWarnings("unused") // name used in layout
	public void setGrossLivingArea(String gla) {
		// Only a fully numeric string is stored: "1850" becomes 1850, goes to Project and diff,
		// and refreshes the field. "12a" or "" throws, so the previous value stays and only a
		// debug log is written.
		try {
			final Integer intGla = Integer.parseInt(gla);
            mProject.setGrossLivingArea(intGla);
            mProjectDiffContainer.setGrossLivingArea(intGla);
			notifyPropertyChanged(BR.grossLivingArea);
		}
		catch (NumberFormatException ex) {
			Timber.d(ex, "Unable to parse int from string");
		}
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getGrossLivingArea() {
		// A null area is shown as an empty field rather than the text "null".
		return mProject.getGrossLivingArea() == null ? "" : mProject.getGrossLivingArea().toString();
	}

	@SuppressWarnings("unused") // included as onclick attribute in layout
	public void onDatePickerClicked(View view) {
		final boolean isJobBegan;
		// Only the job-began container selects the start date; a click from any other view edits
		// the completion date.
		if (view.getId() == R.id.job_began_container) {
			isJobBegan =  true;
		}
		else {
			isJobBegan = false;
		}
		final String selectedDate = isJobBegan ? getJobBegan() : getJobCompleted();
		final DateTime dateTime;
		// An empty display string means no date is set, so the picker opens on today. Otherwise
		// the displayed text is parsed with the M/d/yyyy pattern, and Joda throws if the text is
		// not in that form.
		if (selectedDate.length() == 0) {
			dateTime = new DateTime();
		}
		else {
			final DateTimeFormatter formatter = DateTimeFormat.forPattern("M/d/yyyy");
			dateTime = DateTime.parse(selectedDate, formatter);
		}

		final CalendarDatePickerDialogFragment calendarDatePickerDialog = new CalendarDatePickerDialogFragment();
		calendarDatePickerDialog.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
			@Override
			public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
				// The picker reports months zero-based, so monthOfYear 0 becomes Joda month 1
				// (January). The date is then moved to the start of that day in the default time
				// zone before it is stored.
				final DateTime date = new LocalDateTime().withDate(year, monthOfYear + 1, dayOfMonth)
					.toDateTime().withTimeAtStartOfDay();
				// The tag is the one passed to showCalendarDialog below, which is how one listener
				// tells the two date fields apart.
				switch (dialog.getTag()) {
					case "JOB_BEGAN":
						setJobBegan(date.toDate());
						setJobBeganMissing(false);
						break;
					case "JOB_COMPLETED":
						setJobCompleted(date.toDate());
						setJobCompletedMissing(false);
						break;
					default:
						throw new IllegalArgumentException("Unhandled date set event");
				}
			}
		});
		// Converts back to the picker's zero-based month: Joda month 12 (December) is passed as
		// 11.
		calendarDatePickerDialog.setPreselectedDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());


        // The host shows the dialog under this tag, and onDateSet reads the tag back to pick the
        // field.
        mListener.showCalendarDialog(calendarDatePickerDialog, isJobBegan ? "JOB_BEGAN" : "JOB_COMPLETED");
	}

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getJobBegan() {
		// An unset date is returned as an empty string; validate() and onDatePickerClicked both
		// treat length 0 as "no date".
		return mProject.getJobBegan() != null ? ViewBinder.dateToString(mProject.getJobBegan()) : "";
	}


	/**
	 * Public so a caller outside the picker can set the date; it records the change, clears the
	 * red label and refreshes the bound text.
	 */
	public void setJobBegan(Date jobBegan) {
		mProject.setJobBegan(jobBegan);
		mProjectDiffContainer.setJobBegan(jobBegan);
		setJobBeganMissing(false);
		notifyPropertyChanged(BR.jobBegan);
	}

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public int getJobBeganLabelColor() {
		return mJobBeganLabelColor;
	}

	private void setJobBeganLabelColor(int color) {
		mJobBeganLabelColor = color;
		notifyPropertyChanged(BR.jobBeganLabelColor);
	}

	private void setJobBeganMissing(boolean missing) {
		setJobBeganLabelColor(missing ? mRequiredLabelColor : mDefaultLabelColor);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getJobCompleted() {
		return mProject.getJobCompleted() != null ? ViewBinder.dateToString(mProject.getJobCompleted()) : "";
	}

	public void setJobCompleted(Date jobCompleted) {
		mProject.setJobCompleted(jobCompleted);
		mProjectDiffContainer.setJobCompleted(jobCompleted);
		setJobCompletedMissing(false);
		notifyPropertyChanged(BR.jobCompleted);
	}

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public int getJobCompletedLabelColor() {
		return mJobCompletedLabelColor;
	}

	private void setJobCompletedLabelColor(int color) {
		mJobCompletedLabelColor = color;
		notifyPropertyChanged(BR.jobCompletedLabelColor);
	}

	private void setJobCompletedMissing(boolean missing) {
		setJobCompletedLabelColor(missing ? mRequiredLabelColor : mDefaultLabelColor);
	}

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getEstimatorId() {
		return mProject.getEstimatorId();
	}

    @SuppressWarnings("unused") // name used in layout
    public void setEstimatorId(String value) {
		mProject.setEstimatorId(value);

		mProjectDiffContainer.setEstimatorId(value);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public PrmEntitySpinnerAdapter<Estimator> getEstimatorsAdapter(){
		return mEstimatorAdapter;
	}


	public void setEstimators(List<Estimator> estimators) {
		// A fresh adapter is built for each list. estimatorId is notified as well so the binding
		// reapplies the project's current selection against the new items.
		mEstimatorAdapter = new PrmEntitySpinnerAdapter<>(mContext, android.R.layout.simple_spinner_item, estimators);
		mEstimatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifyPropertyChanged(BR.estimatorsAdapter);
		notifyPropertyChanged(BR.estimatorId);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getEstimateTypeId() {
		return mProject.getEstimateTypeId();
	}

	@SuppressWarnings("unused") // name used in layout
	public void setEstimateTypeId(String estimateTypeId) {
		// Choosing a type is recorded for saving, clears the required-field highlight and
		// refreshes the bound selection.
		mProject.setEstimateTypeId(estimateTypeId);

		mProjectDiffContainer.setEstimateTypeId(estimateTypeId);
		setEstimateTypeMissing(false);
		notifyPropertyChanged(BR.estimateTypeId);
	}



	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public PrmEntitySpinnerAdapter<EstimateType> getEstimateTypeAdapter() {
		return mEstimateTypeAdapter;
	}


	private void setEstimateTypeMissing(boolean missing) {
		setEstimateTypeLabelColor(missing ? mRequiredLabelColor : mDefaultLabelColor);
	}


	private void setEstimateTypeLabelColor(int color) {
		mEstimateTypeLabelColor = color;
		notifyPropertyChanged(BR.estimateTypeLabelColor);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public int getEstimateTypeLabelColor() {
		return mEstimateTypeLabelColor;
	}


	public void setEstimateTypes(List<EstimateType> estimateTypes) {
		// As with the estimators, the estimate-type id is refreshed after the adapter is replaced
		// so the spinner can select the stored type.
		mEstimateTypeAdapter = new PrmEntitySpinnerAdapter<>(mContext, android.R.layout.simple_spinner_item, estimateTypes);
		mEstimateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifyPropertyChanged(BR.estimateTypeAdapter);
		notifyPropertyChanged(BR.estimateTypeId);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public PrmEntitySpinnerAdapter<MyPricing> getMyPricingAdapter() {
		return mMyPricingAdapter;
	}


	public void setMyPricingList(List<MyPricing> myPricingList) {
		mMyPricingAdapter = new PrmEntitySpinnerAdapter<>(mContext, android.R.layout.simple_spinner_item, myPricingList);
		mMyPricingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifyPropertyChanged(BR.myPricingAdapter);
		notifyPropertyChanged(BR.myPricingId);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getMyPricingId() {
		return mProject.getMyPricingId();
	}


	@SuppressWarnings("unused") // name used in layout
	public void setMyPricingId(String id) {
		mProject.setMyPricingId(id);
		mProjectDiffContainer.setMyPricingId(id);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public PrmEntitySpinnerAdapter<Allowable> getAllowableAdapter() {
		return mAllowableAdapter;
	}


	public void setAllowableList(List<Allowable> allowableList) {
		mAllowableAdapter = new PrmEntitySpinnerAdapter<>(mContext, android.R.layout.simple_spinner_item, allowableList);
		mAllowableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifyPropertyChanged(BR.allowableAdapter);
		notifyPropertyChanged(BR.allowableId);
	}


	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public String getAllowableId() {
		return mProject.getAllowableListId();
	}


	@SuppressWarnings("unused") // name used in layout
	public void setAllowableId(String id) {
		mProject.setAllowableListId(id);
		mProjectDiffContainer.setAllowableListId(id);
	}

    @Bindable
    @SuppressWarnings("unused") // name used in layout
    public ArrayAdapter<String> getTaxJurisdictionAdapter() {
        return mTaxJurisdictionAdapter;
    }

    public void setTaxJurisdictionList(List<String> taxJurisdictionList) {
        // A plain string adapter; the selected jurisdiction is matched by the string itself rather
        // than an entity id.
        mTaxJurisdictionAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, taxJurisdictionList);
        mTaxJurisdictionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notifyPropertyChanged(BR.taxJurisdictionAdapter);
        notifyPropertyChanged(BR.taxJurisdiction);
    }

    @Bindable
    @SuppressWarnings("unused") // name used in layout
    public String getTaxJurisdiction() {
        return mProject.getJurisdiction();
    }

    @SuppressWarnings("unused") // name used in layout
    public void setTaxJurisdiction(String jurisdiction) {
        mProject.setJurisdiction(jurisdiction);
        mProjectDiffContainer.setJurisdiction(jurisdiction);
    }

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public int getPricingSectionMissingMsgVisibility() {
		// The message is hidden only when the app is online and the project is valid, which is
		// exactly when getPricingSectionVisibility shows the section. Offline with a valid project
		// therefore shows the message and hides the section.
		return !mOffline && mProject.getIsValid() ? View.GONE : View.VISIBLE;
	}

	@SuppressWarnings("unused") // name used in layout
	public String getPricingSectionMissingMsg() {
		// The choice between the two string resources depends only on project validity, not on the
		// offline flag.
		return mProject.getIsValid() ? mContext.getString(R.string.download_project_msg)
			: mContext.getString(R.string.online_download_project_msg);
	}

	@Bindable
	@SuppressWarnings("unused") // name used in layout
	public int getPricingSectionVisibility() {
		// Must stay the exact inverse of getPricingSectionMissingMsgVisibility so that exactly one
		// of the two is visible.
		return mOffline || !mProject.getIsValid() ? View.GONE : View.VISIBLE;
	}

	/**
	 * Both visibility properties are refreshed because each one reads mOffline.
	 */
	@MainThread
	public void setOffline(boolean offline) {
		mOffline = offline;
		notifyPropertyChanged(BR.pricingSectionMissingMsgVisibility);
		notifyPropertyChanged(BR.pricingSectionVisibility);
	}

	
	
	/*****************************************
	 *          Other public methods
	 *****************************************/
	@WorkerThread
	public void save(){
		// Skips the database write when no field was edited; the update is keyed by the Android
		// _id, not the string id from getProjectId.
		if(mProjectDiffContainer.hasProjectChanged()){
			mProjectBusi.updateProject(mProjectDiffContainer.getContentValues(), mProject.get_id());
		}
	}

	public int getProfileId() {
		return mProject.getProfileId();
	}

	public String getProjectId() {
		return mProject.getId();
	}

	public boolean isForm() { return mProject.isForm(); }

	/**
	 * Only ever sets labels to red and never clears them; a label returns to default only when its
	 * field is edited. The estimate type is checked through PrmEntity.hasId, the dates through
	 * their empty display strings, and the file number for null or empty.
	 */
	public void validate() {
		if (!PrmEntity.hasId(mProject.getEstimateTypeId())) {
			setEstimateTypeMissing(true);
		}

		if (getJobBegan().length() == 0) {
			setJobBeganMissing(true);
		}

		if (getJobCompleted().length() == 0) {
			setJobCompletedMissing(true);
		}

		if (Strings.isNullOrEmpty(getFileNumber())) {
			setFileNumberMissing(true);
		}
	}

    /**
     * A completed project is treated as read-only.
     */
    public boolean isEditable() {
        return !mProject.isCompleted();
    }

	/**
	 * Implemented by the host, which shows the dialog fragment; the view model holds only a
	 * Context and passes the tag that onDateSet later switches on.
	 */
	public interface Listener {
		void showCalendarDialog(CalendarDatePickerDialogFragment dialogFragment, String tag);
    }


}
