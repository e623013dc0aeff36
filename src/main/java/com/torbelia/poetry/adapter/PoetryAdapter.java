/*
 * Lists poetries with the poet's picture and name beside each title, and filters them by title
 * through a database query. For every bound row the poet is looked up by the poetry's poet id. A
 * missing poet gives an empty name, which is then used for both the picture lookup and the label.
 * Tapping the picture opens the poet's detail screen unless setUsingPoetTab(true) has been called.
 * Filtering swaps mPoetryList, which getCount, getItem and getView read in place of ArrayAdapter's
 * storage.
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
import com.torbelia.poetry.model.Poetry;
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
public class PoetryAdapter extends ArrayAdapter<Poetry> implements Filterable {
    private final Context mContext;
    private List<Poetry> mPoetryList;
    private List<Poetry> mOriginalList;
    private DatabaseManager mDbManager;
    private ValueFilter mValueFilter;
    /**
     * False by default, so a picture tap opens the detail screen until setUsingPoetTab(true) is
     * called.
     */
    private boolean mUsingPoetTab;

    public PoetryAdapter(Context context, List<Poetry> poetryList) {
        super(context, R.layout.poetry_list_item, poetryList);

        mContext = context;
        mPoetryList = poetryList;
        mOriginalList = poetryList;

        mDbManager = new DatabaseManager();
        // Opened for reading so that poet lookups in getView and filter queries can run.
        DatabaseManager.openForRead(context);
    }

    private class ViewHolder {
        ImageView poet_image;
        TextView poetry_name;
        TextView poetry_poet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Poetry data = mPoetryList.get(position);
        // One database lookup per bind. For example, a poetry whose poet id has no poet row gets
        // poet null and poet_name "".
        final Poet poet = mDbManager.getPoetById(data.getPoetId());
        final String poet_name = poet != null ? poet.getName() : "";
        final String poetry_name = data.getTitle();

        ViewHolder holder = null;
        // A holder is inflated and tagged only for new rows; recycled rows reuse theirs.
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

            // The picture is found for poet_name through PoetListActivity.getImage, then resized
            // to 200x100, center-cropped and made circular.
            Picasso.with(mContext)
                    .load(PoetListActivity.getImage(mContext.getApplicationContext(), poet_name))
                    .resize(200, 100)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.poet_image);

            holder.poetry_name.setText(poetry_name);
            holder.poetry_poet.setText(poet_name);

            holder.poetry_name.setTypeface(PoetryApp.TYPE_FACE);
            holder.poetry_poet.setTypeface(PoetryApp.TYPE_FACE);

            // The listener reads isUsingPoetTab at click time, not at bind time, so changing the
            // flag also affects rows already on screen.
            holder.poet_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUsingPoetTab()) {
                        Intent poet_detail = new Intent(mContext, PoetDetailActivity.class);
                        poet_detail.putExtra(AppConstants.ARG_ITEM, poet);
                        mContext.startActivity(poet_detail);
                    }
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
    public Poetry getItem(int position) {
        return mPoetryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when filtering reorders rows.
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
            // Runs on the filter worker thread. A non-empty keyword is lowercased and passed to
            // getPoetryListByPoetryName. An empty one restores the constructor's list.
            String keyword = constraint.toString().toLowerCase();
            if (keyword.length() > 0) {
                List<Poetry> poetryList = mDbManager.getPoetryListByPoetryName(keyword);

                results.count = poetryList.size();
                results.values = poetryList;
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
            mPoetryList = (ArrayList<Poetry>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    public ArrayList<Poetry> getList() {
        // Returns the list currently shown, which may be a filter result.
        return (ArrayList<Poetry>)mPoetryList;
    }

    public void setUsingPoetTab(boolean usingPoetTab) {
        mUsingPoetTab = usingPoetTab;
    }

    public boolean isUsingPoetTab() {
        return mUsingPoetTab;
    }
}
