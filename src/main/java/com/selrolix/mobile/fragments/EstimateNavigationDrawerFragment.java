/*
 * Builds the side navigation drawer for a project screen: a header with the user's name and
 * account, a help button that opens an email chooser, and a three-entry list whose selected row is
 * drawn with highlight colors and icons. The host activity must implement
 * NavigationDrawerCallbacks, which onAttach enforces, and must call setUp after onCreateView,
 * because setUp uses the adapter built there and wires the DrawerLayout and toggle. Taps go
 * through setPosition and selectItem, which record the position, close the drawer and notify the
 * host. The toggle's close handler also reports the position when it differs from the one held
 * when the drawer opened. The chosen position is saved in the instance state and restored in
 * onCreate.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.controllers.ActionModeController;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class EstimateNavigationDrawerFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentSelectedPosition and onCreate
     * reads it back.
     */
    private static final String STATE_SELECTED_POSITON = "selected_navigation_drawer_position";

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private ArrayAdapter<String> mDrawerAdapter;

    /**
     * Last chosen position; this is the value passed to the host callback and saved across
     * recreation.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Snapshot of mCurrentSelectedPosition taken in onDrawerOpened; onDrawerClosed compares
     * against it to decide whether the selection changed while the drawer was open.
     */
    private int mSelectedPositionOnOpen = 0;

    /**
     * Position the adapter paints as highlighted; setPosition and the state restore keep it equal
     * to mCurrentSelectedPosition.
     */
    private int mSelectedItem;

    /**
     * Backing array for the adapter, filled in onCreateView; setUp may overwrite slot 0, and such
     * writes appear only after notifyDataSetChanged.
     */
    private final  String[] mItems = new String[3];

    @Pref
    DefaultPreferences_ mPrefs;

    @Bean
    PrmAccountManager mPrmAccountManager;

    @Bean
    ActionModeController mActionModeController;

    /**
     * While true, onDrawerOpened returns before calling super and before taking the
     * mSelectedPositionOnOpen snapshot.
     */
    private boolean mSyncing = false;

    /**
     * Set in onAttach and cleared in onDetach; callers outside that window must check for null.
     */
    private NavigationDrawerCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Both selection fields are restored together so the highlighted row matches the
            // reported position.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITON);
            mSelectedItem = mCurrentSelectedPosition;
        }

        // Only on a fresh start the host is told about the default position 0; onAttach runs
        // before onCreate, so mCallbacks is normally set by now.
        if (savedInstanceState == null && mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Needed for onOptionsItemSelected to receive the home button presses that are forwarded
        // to the drawer toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sideNav = inflater.inflate(R.layout.side_nav, container, false);

        sideNav.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto URI from the help address resource, adds a subject and lets the
                // user pick a mail app through a chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.xact_help_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            }
        });

        TextView userName = (TextView) sideNav.findViewById(R.id.name);
        userName.setText(mPrefs.name().get());

        TextView email = (TextView) sideNav.findViewById(R.id.email);
        email.setText(mPrmAccountManager.getAccountName());

        // list item clicks

        final AdapterView.OnItemClickListener listViewOnItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
                // Goes through setPosition rather than selectItem so the highlight field is
                // updated and the list is redrawn too.
                setPosition(position);
            }
        };

        mDrawerListView = (ListView) sideNav.findViewById(R.id.NavList);
        mDrawerListView.setOnItemClickListener(listViewOnItemClick);

        mItems[0] = getString(R.string.estimate);
        mItems[1] = getString(R.string.photo_attachments);
        mItems[2] = getString(R.string.complete_project);

        // getView reuses convertView when given and styles each row by comparing its position with
        // mSelectedItem; for example with mSelectedItem 1, row 1 gets the light_blue_200
        // background and primary text color while rows 0 and 2 get black_trans200 and
        // semi-transparent black.
        mDrawerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.side_nav_list_item, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater li = getActivity().getLayoutInflater();
                    v = li.inflate(R.layout.side_nav_list_item, parent, false);
                }
                TextView text = (TextView) v.findViewById(android.R.id.text1);
                ImageView imageView = (ImageView) v.findViewById(R.id.icon);
                String cellTitle = mItems[position];

                if (cellTitle != null) {
                    int textColor = ContextCompat.getColor(
                            getContext(), position == mSelectedItem ? R.color.xtraclaim_color_primary : R.color.black_semi_trans);

                    text.setText(cellTitle);

                    v.setBackgroundColor(getResources().getColor(
                            position == mSelectedItem ? R.color.light_blue_200 : R.color.black_trans200));

                    // The icon is chosen by matching the row title against fixed literals; a title
                    // matching no case keeps the icon and text color already on the view, which
                    // for a recycled view come from its earlier row.
                    switch (cellTitle) {
                        case "Estimate":
                            imageView.setImageResource(position == mSelectedItem ? R.drawable.project_details_on_selected_project : R.drawable.project_details_default);
                            text.setTextColor(textColor);
                            break;
                        case "Project Info":
                            imageView.setImageResource(position == mSelectedItem ? R.drawable.project_info_on_selected_project : R.drawable.project_info_default);
                            text.setTextColor(textColor);
                            break;
                        case "Form":
                            imageView.setImageResource(position == mSelectedItem ? R.drawable.attachments_on_selected_project : R.drawable.attachments_default);
                            text.setTextColor(textColor);
                            break;
                        case "Complete":
                            imageView.setImageResource(position == mSelectedItem ? R.drawable.mark_complete_on_selected_project : R.drawable.mark_complete_default);
                            text.setTextColor(textColor);
                            break;
                    }
                }

                return v;
            }
        };
        mDrawerListView.setAdapter(mDrawerAdapter);
        // Marks the restored or default position as checked in the list.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return sideNav;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the
     * navigation drawer interactions.
     *
     * @param fragmentId     The android:id of this fragment in its activity's layout.
     * @param drawerLayout   The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Boolean isForm) {
        // The fragment id is resolved in the activity layout, so setUp must run after the
        // activity's content view is set; isForm is unboxed and must not be null.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        if (isForm) {
            // The first label becomes the literal "Form" so that getView matches its switch case
            // for that entry.
            mItems[0] = "Form";
            mDrawerAdapter.notifyDataSetChanged();
        }

        //set drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The cast requires the host to be a ProjectActivity.
        ActionBar actionBar = ((ProjectActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        //create drawer toggle.

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host activity */
                mDrawerLayout,                    /* DrawerLayout object */
                (Toolbar) getActivity().findViewById(R.id.toolbar),
                R.string.open_side_nav,             /* open drawer description */
                R.string.close_side_nav             /* close drawer description */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The host is told only when the position changed since the drawer opened and the
                // fragment is still attached with a callback.
                boolean isNewSelection = mSelectedPositionOnOpen != mCurrentSelectedPosition;
                if (!isAdded() || mCallbacks == null || !isNewSelection) {
                    return;
                }

                //call to main view.
                mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mSyncing)
                    return;

                super.onDrawerOpened(drawerView);

                mSelectedPositionOnOpen = mCurrentSelectedPosition;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // finish action mode when drawer open / closed.
                mActionModeController.finishActionMode();
            }
        };

        //sync the toggle state on the drawer's message queue.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void setPosition(int position) {
        // selectItem reports to the host first; the highlight field and redraw follow.
        selectItem(position);
        mSelectedItem = position;
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Records the position, checks it in the list and requests the drawer to close; the host is
     * then notified if isDrawerOpen() now returns false, and mCallbacks is not null-checked here.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if (!isDrawerOpen()) {
            mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a clearer
            // message.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later drawer events cannot call into a detached activity; the close handler
        // checks for null.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITON, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home presses that open or close the drawer; anything else falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when the drawer was open and a close was requested, so the caller can tell
     * whether anything was closed.
     */
    public boolean closeDrawer() {
        if (isDrawerOpen()){
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }

        return false;
    }

    /**
     * Lets the host suppress the drawer-open handling for as long as it sets this to true.
     */
    public void setSyncing(boolean syncing) {
        mSyncing = syncing;
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
