package com.torbelia.poetry.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.adapter.FavoriteAdapter;
import com.torbelia.poetry.model.fPoetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

/**
 * Lists the signed-in user's favourites from Firestore; a tap opens the poem with the "fav_item"
 * extra.
 */
public class FavoriteListActivity extends AppCompatActivity {

    private FavoriteAdapter mAdapter;
    private TextView mNoItemsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Preferences.isNightModeActive()) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mNoItemsTextView = findViewById(R.id.no_items_text_view);
        mAdapter = new FavoriteAdapter(this, new ArrayList<fPoetry>());
        ListView listView = findViewById(R.id.items_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FavoriteListActivity.this, PoetryDetailActivity.class);
                intent.putExtra(AppConstants.ARG_FAVORITE_ITEM, mAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start, so a favourite removed on the poem screen is gone here.
        PoetryApp.mQuery.get().addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mAdapter.setList(new ArrayList<>(task.getResult().toObjects(fPoetry.class)));
                    mNoItemsTextView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_poet_list, menu);
        AppUtils.filterOnSearch(menu.findItem(R.id.action_search), mAdapter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
