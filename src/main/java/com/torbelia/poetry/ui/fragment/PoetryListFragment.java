/*
 * Shows a list of randomly picked poems from the local database, leaving out poems by blocked
 * poets, and adds more random picks each time the user scrolls to the end. On start it checks the
 * poetry table: if it is empty, the download screen opens, and a successful result fills the list
 * and schedules the reminder alarm; otherwise the list is filled at once. getList and the scroll
 * handler both add to mPoetryList and then call notifyDataSetChanged on the adapter. Taps go to
 * the host activity, which must implement OnItemSelectedListener, and favorite changes posted on
 * the EventBus are copied into the matching row.
 */
package com.torbelia.poetry.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.torbelia.poetry.R;
import com.torbelia.poetry.adapter.PoetryAdapter;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.receiver.AlarmReceiver;
import com.torbelia.poetry.ui.activity.DownloadActivity;
import com.torbelia.poetry.util.PoetryUpdateEvent;
import com.google.android.gms.ads.AdView;
import com.hsalf.smilerating.SmileRating;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PoetryListFragment extends Fragment {
    private final String TAG = PoetryListFragment.class.getSimpleName();

    private Context mContext;
    /**
     * Static, so these outlive any single fragment instance and other classes can reach them. Each
     * new instance replaces the lists in its constructor and the adapter in onCreate.
     */
    public static PoetryAdapter mAdapter;
    public static List<Poet> mPoetList;
    public static List<Poetry> mPoetryList;
    private DatabaseManager mDbManager;
    private OnItemSelectedListener listener;
    private ListView lvItems;
    private TextView textViewNoItems;
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Row count of the poetry table, set by getList. Random ids are drawn from 1 to this value,
     * and an id with no row comes back null and is skipped.
     */
    public static int mPoetryNum = 0;
    public static String mLang;
    public static AdView mAdView;
    /**
     * Starts at 1 and goes up by one for each extra batch the scroll handler loads. A batch is
     * loaded only while nTenRecord - 1 is below the list's current row count.
     */
    public static int nTenRecord = 1;
    private int totalCount;
    /**
     * Ids are appended by getList and by the scroll handler and are never removed, so this list
     * only grows while the instance lives.
     */
    private List<Integer>randomIds = new ArrayList<>();

    /**
     * Starts each instance with empty shared lists, so poems left by an earlier instance are not
     * shown.
     */
    public PoetryListFragment() {
        mPoetList = new ArrayList<>();
        mPoetryList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity();
        // The adapter receives the list while it is still empty. Rows appear only after getList
        // fills it and calls notifyDataSetChanged.
        mAdapter = new PoetryAdapter(mContext, mPoetryList);
        mDbManager = new DatabaseManager();
        // The database stays open until onDestroy closes it. Every later query in this fragment
        // needs it open.
        DatabaseManager.openForWrite(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        textViewNoItems = view.findViewById(R.id.no_items_text_view);
        lvItems = view.findViewById(R.id.items_list_view);
        lvItems.setAdapter(mAdapter);
        lvItems.setTextFilterEnabled(true);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current list, which may be filtered by
                // search. The poem is therefore taken from getList() rather than from the full
                // list, and a position past its end is ignored.
                mAdapter.notifyDataSetChanged();
                mPoetryList = mAdapter.getList();
                if (position < mPoetryList.size()) {
                    Poetry poetry = mPoetryList.get(position);
                    listener.onItemSelected(poetry, position);
                }
            }
        });

        lvItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A batch loads only when scrolling stops with the last row visible. For example,
                // with 20 rows and the last visible position at 19, 19 >= 20 - 1 holds, so a batch
                // loads if nTenRecord - 1 < 20.
                int count = lvItems.getCount();
                // Load more random poems once the end of the list is reached
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lvItems.getLastVisiblePosition() >= count - 1 &&
                        nTenRecord - 1 < count) {
                        nTenRecord++;
                        // The loop runs for i = 0 to 10, so it draws 11 ids per batch. Casting
                        // Math.random() * mPoetryNum + 1 to int gives 1 to mPoetryNum; with 500
                        // rows, a draw of 0.999 gives 500. Missing ids and blocked poets are
                        // skipped, so a batch can add fewer than 11 rows.
                        for(int i = 0; i <= 10; i++) {
                            int    index = (int) (Math.random() * mPoetryNum + 1);
                            randomIds.add(index);
                            Poetry poetry = mDbManager.getPoetryById(index);
                            if(poetry == null)
                                continue;
                            if (!mDbManager.isBlockedPoet(poetry.getPoetId())) {
                                mPoetryList.add(poetry);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // When the view is recreated after poems were already loaded, the empty-state text is
        // hidden straight away.
        if (mPoetryList.size() > 0 && textViewNoItems != null) {
            textViewNoItems.setVisibility(View.GONE);
        }
        mAdView = view.findViewById(R.id.ad_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty poetry table means there is nothing to list, so the download screen opens first
        // and its result returns to onActivityResult.
        if (mDbManager.rowsCountOfPoetryTable() == 0) {
            openDownloadActivity();
        } else {
            getList();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the download screen loads the list and sets up notifications. A
        // cancelled download leaves the list empty.
        if (requestCode == RC_DOWNLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                getList();
                Preferences.setFrequency(24);
                Preferences.setNotificationActive(true);
                new AlarmReceiver(mContext).setAlarm();
            }
        }
    }

    private void showWhatsNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.whats_new)
                .setMessage(R.string.whats_new_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openDownloadActivity() {
        startActivityForResult(new Intent(mContext, DownloadActivity.class), RC_DOWNLOAD);
    }

    /**
     * Draws 20 random ids, which may repeat. It then lists anew the existing poem of every id drawn
     * so far whose poet is not blocked and refreshes the view on the UI thread.
     */
    private void getList() {
        // nextInt(mPoetryNum) + 1 yields ids from 1 to mPoetryNum, so 100 rows give ids 1 to 100.
        // The mPoetryNum > 0 guard is needed because nextInt throws on a bound of zero. Because
        // randomIds keeps earlier draws, the rebuilt list holds the earlier poems plus up to 20
        // new ones.
        mPoetryList.clear();
        mPoetryNum = mDbManager.rowsCountOfPoetryTable();
        if (mPoetryNum > 0) {
            int index;
            for (int i = 0; i < 20; i++) {
                index = new Random().nextInt(mPoetryNum) + 1;
                randomIds.add(index);
            }
        }
        Poetry poetry;
        for(int id : randomIds) {
            poetry = mDbManager.getPoetryById(id);
            if (poetry != null &&
                !mDbManager.isBlockedPoet(poetry.getPoetId())) {

                mPoetryList.add(poetry);
            }
        }
        // The view and the adapter must be updated on the UI thread. getActivity() has to be
        // non-null here, so this should run only while the fragment is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mPoetryList.size() > 0) && (textViewNoItems != null)) {
                    textViewNoItems.setVisibility(View.GONE);
                } else if (mPoetryList.size() == 0) {
                    textViewNoItems.setText(getString(R.string.not_found_poetry));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //Action Bar
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is expected to already contain R.id.action_search, because this method does not
        // inflate one. Submitting and typing both feed the adapter's filter, and returning false
        // leaves the SearchView's default handling in place.
        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        };
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(queryTextListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the download screen again; an OK result reloads the list through
            // onActivityResult.
            case R.id.action_update:
                openDownloadActivity();
                return true;
            case R.id.action_rate:
                View rateView = LayoutInflater.from(mContext).inflate(R.layout.rating_layout, null);
                SmileRating smileRating = rateView.findViewById(R.id.ratingView);
                smileRating.setShowLine(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(rateView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
                    @Override
                    public void onRatingSelected(int level, boolean reselected) {
                        // Levels 4 and above open the store page, and a toast is shown if no app
                        // can handle it. Lower levels offer to send feedback by email. In both
                        // cases the rating dialog is dismissed one second later.
                        if (level >= 4) {
                            Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, getText(R.string.not_found_market), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.suggest_us));
                            builder.setMessage(getString(R.string.suggestion_text));
                            builder.setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            sendEmail();
                                        }
                                    });
                            builder.setNegativeButton(R.string.no, null);
                            builder.create().show();
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 1000);
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        lvItems.onSaveInstanceState();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still held before closing the database opened in onCreate.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        DatabaseManager.close();
    }
    //EVENTS
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching fails immediately if the host does not implement the callback. Registration
        // here is paired with unregister in onDetach, so events arrive only while the fragment is
        // attached.
        if (!(activity instanceof OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString() + " must implement PoetryListFragment.OnItemSelectedListener");
        }

        listener = (OnItemSelectedListener) activity;
        mContext = activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PoetryUpdateEvent event) {
        int position = event.getPosition();
        Poetry poetry = event.getPoetry();
        int isFavorite = poetry.getIsFavorite();

        // The title must match before the flag is copied. The row at that position may be a
        // different poem after filtering or loading more.
        // Positions from another list, or -1, may lie outside this one.
        if (mAdapter != null && position >= 0 && position < mAdapter.getList().size()
                && mAdapter.getList().get(position).getTitle().equals(poetry.getTitle())) {
            mAdapter.getList().get(position).setIsFavorite(isFavorite);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Call this only after onCreateView, because lvItems is set there. Single choice mode lets the
     * list keep the tapped row checked.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        lvItems.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    //MISC

    private static final int RC_DOWNLOAD = 10;

    private ProgressDialog mProgressDialog;

    /**
     * Receives the tapped poem and its position in the adapter's current, possibly filtered, list.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(Poetry poetry, int position);
    }
    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto. The subject
     * is set to the app name.
     */
    protected void sendEmail() {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback)));
    }

}
