/*
 * Lists every poem by one poet, who arrives as a serialized Poet under AppConstants.ARG_ITEM in
 * the fragment arguments, using PoetryAdapter in poet-tab mode. The poems are loaded once in
 * onCreate from a database opened for reading and closed in onDestroy. Taps go to the host
 * activity through PoetryListFragment.OnItemSelectedListener. Favorite changes posted on the
 * EventBus are copied into the matching row, but only while the fragment is attached.
 */
package com.torbelia.poetry.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbelia.poetry.R;
import com.torbelia.poetry.adapter.PoetryAdapter;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.PoetryUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PoetryTabFragment extends Fragment {
    private final String TAG = PoetryTabFragment.class.getSimpleName();

    private Context mContext;
    private PoetryAdapter mAdapter;
    private List<Poetry> mPoetryList;

    private PoetryListFragment.OnItemSelectedListener listener;
    private ListView lvItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity();
        // The arguments must hold a Poet under ARG_ITEM. If the arguments are missing, or the
        // entry is missing, this line or the getId call below throws.
        Poet poet = (Poet) getArguments().getSerializable(AppConstants.ARG_ITEM);
        DatabaseManager dbManager = new DatabaseManager();
        DatabaseManager.openForRead(mContext);
        mPoetryList = dbManager.getPoetryListByPoetId(poet.getId());
        mAdapter = new PoetryAdapter(getActivity(), mPoetryList);
        // Switches the shared adapter class into the display mode it uses on a poet's tab.
        mAdapter.setUsingPoetTab(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        TextView textViewNoItems = view.findViewById(R.id.no_items_text_view);
        lvItems = view.findViewById(R.id.items_list_view);
        lvItems.setAdapter(mAdapter);
        lvItems.setTextFilterEnabled(true);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current, possibly filtered, list, so the
                // poem is read from getList(). A position past its end is ignored.
                mAdapter.notifyDataSetChanged();
                mPoetryList = mAdapter.getList();
                if (position < mPoetryList.size()) {
                    Poetry poetry = mPoetryList.get(position);
                    listener.onItemSelected(poetry, position);
                }
            }
        });
        // If the poet has no poems, the empty-state text stays visible.
        if (mPoetryList.size() > 0 && textViewNoItems != null) {
            textViewNoItems.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement PoetryListFragment.OnItemSelectedListener, or attaching throws
        // at once. EventBus registration here is undone in onDetach.
        if (!(activity instanceof PoetryListFragment.OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString() + " must implement PoetryListFragment.OnItemSelectedListener");
        }

        listener = (PoetryListFragment.OnItemSelectedListener) activity;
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

        // The position may come from another list, so it is checked against this one's size. The
        // title check ensures the row at that position is still the updated poem before its
        // favorite flag is copied.
        if (mAdapter != null && position >= 0 && position < mAdapter.getList().size()
                && mAdapter.getList().get(position).getTitle().equals(poetry.getTitle())) {
            mAdapter.getList().get(position).setIsFavorite(isFavorite);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatabaseManager.close();
    }


    /**
     * Call this only after onCreateView has set lvItems. Single choice mode keeps the tapped row
     * checked.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        lvItems.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }
}
