/*
 * Hosts one form control page: it fills the header, label and description from the control's view
 * model and places the inner fragment that the controller picks for that control into
 * fragment_inner. Both are looked up by the ControlPath stored under "CONTROL_ID" in the
 * arguments. onCreate records whether saved state exists, so afterViews, which must run once the
 * three text views are set, does not add a second inner fragment. The fragment also supplies the
 * forms menu, and it passes visibility hints and permission results down to its child fragments.
 */
package com.selrolix.mobile.fragments.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.controllers.forms.FormFragmentController;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.ControlType;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.views.ControlViewModel;

import java.util.List;

public class FormFragment extends Fragment {

    /**
     * Set in onCreate when saved state is present and read by afterViews.
     */
    private boolean mRestoringState = false;
    private ControlViewModel mControlViewModel;
    private Fragment mInnerControlFragment;

    /**
     * Returns a FormFragment_ with no arguments, so the caller must set the "CONTROL_ID" argument
     * before the fragment is used.
     */
    public static FormFragment newInstance() {
        return new FormFragment_();
    }

    ImageHelper mImageHelper;

    public enum FormControlLocation {
        START,
        MIDDLE,
        END,
        LONER,
    }

    TextView header;

    TextView label;

    TextView description;

    FormBusi mFormBusi;

    public ControlPath getControlPath() {
        return (ControlPath) getArguments().getSerializable("CONTROL_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mRestoringState = true;
        }
    }

    private FormFragmentController getController() {
        return ((ProjectActivity)getActivity()).getFormFragmentController();
    }

    void afterViews() {
        loadControl();
        // the inner fragment is restored by the child fragment manager
        if (!mRestoringState) {
            addControlFragment();
        }
    }

    /**
     * If the controller has no view model for the path, the text views keep their layout values
     * and their visibility is left unchanged.
     */
    private void loadControl() {
        mControlViewModel = getController().getControlViewModel(getControlPath());

        if (mControlViewModel != null) {
            header.setText(mControlViewModel.getHeaderLabel());
            label.setText(mControlViewModel.getLabel());
            description.setText(mControlViewModel.getDescription());
            setLabelAndDescriptionVisibility(mControlViewModel.getControlType());
        }
    }

    private void addControlFragment() {
        mInnerControlFragment = getController().getInnerControlFragment(mControlViewModel);

        // Using replace swaps out any fragment already in fragment_inner instead of stacking
        // another one on top.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_inner, mInnerControlFragment).commit();
    }

    /**
     * The method only hides views, so every other control type keeps the layout's visibility.
     */
    private void setLabelAndDescriptionVisibility(ControlType controlType) {
        if (controlType == ControlType.AttachImage || controlType == ControlType.TextBlock) {
            label.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only the forms menu items remain for this page.
        menu.clear();
        inflater.inflate(R.menu.forms, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the review action is handled here. Any other id goes to the default handling, and
        // its result is returned.
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.action_show_form_review: {
                getController().showFormReview(getControlPath());
                break;
            }
            default: {
                consumed = super.onOptionsItemSelected(item);
                break;
            }
        }

        return consumed;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mInnerControlFragment stays null until addControlFragment runs, so earlier hints reach
        // only this fragment.
        if (mInnerControlFragment != null) {
            mInnerControlFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // forward the result to the nested fragments
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager!=null)
        {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments!=null && fragments.size()!=0)
            {
                for (Fragment fragment : fragments)
                {
                    // Child fragments that are detached or being removed are skipped, so only live
                    // nested fragments receive the result.
                    if (fragment != null && !fragment.isDetached() && !fragment.isRemoving())
                    {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }

                }
            }
        }
    }
}
