/*
 * Shows poets, one row each with a circular picture and the name in the app-wide typeface, and
 * filters them by name. A non-empty query goes to the local database through getPoetListByPoetName
 * instead of scanning the held list. An empty query restores the list given to the constructor.
 * The filter swaps mPoetList, which getCount, getItem and getView read in place of ArrayAdapter's
 * own storage.
 */
package com.torbelia.poetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.ui.activity.PoetListActivity;
import com.torbelia.poetry.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Adapter that inherits from {@link ArrayAdapter}.
 * Provide custom view to be displayed for each row on the list.
 */
public class PoetAdapter extends ArrayAdapter<Poet> implements Filterable {
    private final Context mContext;
    /**
     * The list currently shown; each filter result replaces it.
     */
    private List<Poet> mPoetList;
    /**
     * The constructor's list, which an empty query restores.
     */
    private List<Poet> mOriginalList;
    private DatabaseManager mDbManager;
    private ValueFilter mValueFilter;

    public PoetAdapter(Context context, List<Poet> poetList) {
        super(context, R.layout.poet_list_item, poetList);

        mContext = context;
        mPoetList = poetList;
        mOriginalList = poetList;

        mDbManager = new DatabaseManager();

        // Opened for reading so that filter queries can reach the database.
        DatabaseManager.openForRead(context);

    }

    private class ViewHolder {
        ImageView poet_image;
        TextView poet_name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Poet data = mPoetList.get(position);
        ViewHolder holder = null;
        // Views are inflated and given a tagged holder only for new rows; recycled rows reuse the
        // stored holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.poet_list_item, null);
            holder = new ViewHolder();

            holder.poet_image = convertView.findViewById(R.id.poet_image_view);
            holder.poet_name = convertView.findViewById(R.id.poet_name_text_view);

            // also set tag here ...!!!!!
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row's old image and name in place.
        if (mPoetList.size() > 0 && data != null) {
            // Set poet image
            Picasso.with(mContext)
                    .load(PoetListActivity.getImage(mContext.getApplicationContext(), data.getName()))
                    .resize(200, 100)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.poet_image);

            holder.poet_name.setText(data.getName());
            holder.poet_name.setTypeface(PoetryApp.TYPE_FACE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mPoetList != null ? mPoetList.size() : 0;
    }

    @Override
    public Poet getItem(int position) {
        return mPoetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when filtering reorders rows.
        return position;
    }

    @Override
    public android.widget.Filter getFilter() {
        if (mValueFilter == null) {
            mValueFilter = new ValueFilter();
        }
        return mValueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Runs on the filter worker thread. The lowercased keyword goes to the database query,
            // so typing "Hafez" queries with "hafez". An empty keyword returns the constructor's
            // list.
            String keyword = constraint.toString().toLowerCase();
            if (keyword.length() > 0) {
                List<Poet> poetList = mDbManager.getPoetListByPoetName(keyword);

                results.count = poetList.size();
                results.values = poetList;
            } else {
                synchronized (this) {
                    results.count = mOriginalList.size();
                    results.values = mOriginalList;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            // Cast requires the database result to be an ArrayList. Zero matches show the empty
            // list and invalidate the view.
            mPoetList = (ArrayList<Poet>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    /**
     * Returns the list currently shown, cast from the field's List type.
     */
    public ArrayList<Poet> getList() {
        return (ArrayList<Poet>)mPoetList;
    }
}
