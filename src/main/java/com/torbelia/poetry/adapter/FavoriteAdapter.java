/*
 * Shows favorite poetries, one row each with the poet's picture, the title and the poet's name,
 * and narrows the list by title. The poet is reloaded from the local database on every getView,
 * using the id carried in the favorite. Tapping the picture opens that poet's detail screen.
 * Filtering matches titles in memory against mOriginalList and swaps mPoetryList, which getCount,
 * getItem and getView read instead of ArrayAdapter's own storage; setList replaces both lists at
 * once.
 */
package com.torbelia.poetry.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.torbelia.poetry.model.fPoetry;
import com.torbelia.poetry.ui.activity.PoetDetailActivity;
import com.torbelia.poetry.ui.activity.PoetListActivity;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Adapter that inherits from {@link ArrayAdapter}.
 * Provide custom view to be displayed for each row on the list.
 */
public class FavoriteAdapter extends ArrayAdapter<fPoetry> implements Filterable {
    private final Context mContext;
    /**
     * The list currently shown; each filter result replaces it.
     */
    private List<fPoetry> mPoetryList;
    /**
     * The unfiltered list that filtering searches and that an empty query restores; both fields
     * start as the same reference.
     */
    private List<fPoetry> mOriginalList;
    private DatabaseManager mDbManager;
    private ValueFilter mValueFilter;

    public FavoriteAdapter(Context context, List<fPoetry> poetryList) {
        super(context, R.layout.poetry_list_item, poetryList);

        mContext = context;
        mPoetryList = poetryList;
        mOriginalList = poetryList;

        mDbManager = new DatabaseManager();
        // Opened for reading here so that the poet lookups in getView can run.
        DatabaseManager.openForRead(context);
    }

    private class ViewHolder {
        ImageView poet_image;
        TextView poetry_name;
        TextView poetry_poet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final fPoetry data = mPoetryList.get(position);
        // Fetches the full poet record each time a row is bound, using only the id from the
        // favorite's embedded poet.
        final Poet poet = mDbManager.getPoetById(data.getPoet().getId());

        ViewHolder holder = null;
        // Child views are found and stored in a tagged holder only for new rows; recycled rows
        // reuse their holder and skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.poetry_list_item, null);
            holder = new ViewHolder();

            holder.poet_image = convertView.findViewById(R.id.poet_image_view);
            holder.poetry_name = convertView.findViewById(R.id.poetry_title_text_view);
            holder.poetry_poet = convertView.findViewById(R.id.poet_name_text_view);

            // also set tag here ...!!!!!
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mPoetryList.size() > 0) {

            // The image is resized to 200x100 px, center-cropped to that box, then cut into a
            // circle; Picasso cancels any earlier load into the same recycled ImageView.
            Picasso.with(mContext)
                    .load(PoetListActivity.getImage(mContext.getApplicationContext(), poet.getName()))
                    .resize(200, 100)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.poet_image);

            holder.poetry_name.setText(data.getTitle());
            holder.poetry_poet.setText(poet.getName());

            // The font comes from the static field that PoetryApp sets at startup.
            holder.poetry_name.setTypeface(PoetryApp.TYPE_FACE);
            holder.poetry_poet.setTypeface(PoetryApp.TYPE_FACE);

            // A new listener is set on every bind, replacing the one left by the row's previous
            // item, so a recycled row opens the right poet.
            holder.poet_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent poet_detail = new Intent(mContext, PoetDetailActivity.class);
                    poet_detail.putExtra(AppConstants.ARG_ITEM, poet);
                    mContext.startActivity(poet_detail);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mPoetryList != null ? mPoetryList.size() : 0;
    }

    @Override
    public fPoetry getItem(int position) {
        return mPoetryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when filtering moves it.
        return position;
    }

    @Override
    public android.widget.Filter getFilter() {
        // A single filter instance is created on first request and reused for every query.
        if (mValueFilter == null) {
            mValueFilter = new ValueFilter();
        }
        return mValueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String keyword = constraint.toString().toLowerCase();
            if (keyword.length() > 0) {
                List<fPoetry> filterList = new ArrayList<>();
                for (fPoetry p : mOriginalList) {
                    if (p.getTitle().toLowerCase().contains(keyword)) {
                        filterList.add(p);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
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
            // Cast requires results to be an ArrayList; the list passed to the constructor or
            // setList must also be one. Zero matches show the empty list and invalidate the view.
            mPoetryList = (ArrayList<fPoetry>)results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    public ArrayList<fPoetry> getList() {
        // Returns the list currently shown, which may be a filter result.
        return (ArrayList<fPoetry>)mPoetryList;
    }


    /**
     * Both lists are replaced, so a later empty query restores this new list and not the earlier
     * one.
     */
    public void setList(List<fPoetry> poetryList) {
        mPoetryList = poetryList;
        mOriginalList = poetryList;
        notifyDataSetChanged();
    }
}
