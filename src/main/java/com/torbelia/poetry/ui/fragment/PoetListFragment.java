package com.torbelia.poetry.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbelia.poetry.R;
import com.torbelia.poetry.adapter.PoetAdapter;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.util.AppUtils;

/**
 * Lists every poet by name and filters them through the action-bar search. The host activity must
 * implement OnItemSelectedListener.
 */
public class PoetListFragment extends Fragment {

    private PoetAdapter mAdapter;
    private OnItemSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        DatabaseManager.openForRead(getActivity());
        mAdapter = new PoetAdapter(getActivity(), new DatabaseManager().getPoetList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        TextView textViewNoItems = view.findViewById(R.id.no_items_text_view);
        ListView lvItems = view.findViewById(R.id.items_list_view);
        lvItems.setAdapter(mAdapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(mAdapter.getItem(position));
            }
        });
        if (mAdapter.getCount() > 0) {
            textViewNoItems.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppUtils.filterOnSearch(menu.findItem(R.id.action_search), mAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString() + " must implement PoetListFragment.OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) activity;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Poet poet);
    }
}
