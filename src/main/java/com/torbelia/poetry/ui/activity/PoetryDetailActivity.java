/*
 * Shows one poem with its poet's image, title and subtitle, copies its text on a long press,
 * shares it through a chooser, and lets the user mark or unmark it as a favourite. The poem
 * arrives as an intent extra, either as a Poetry or as a favourite fPoetry that is turned into a
 * Poetry. Its poet is then read from the local database, which is opened in onCreate and closed in
 * onDestroy. A favourite toggle writes the flag locally, adds or deletes a document in
 * PoetryApp.mCollectionReference, and posts a PoetryUpdateEvent with the list position and the
 * updated poem. mFavoritePoetry holds the remote copy whose keyId names the document to delete.
 */
package com.torbelia.poetry.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.model.fPoet;
import com.torbelia.poetry.model.fPoetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.FontCache;
import com.torbelia.poetry.util.PoetryUpdateEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;

import org.greenrobot.eventbus.EventBus;

public class PoetryDetailActivity extends AppCompatActivity {

    private final String TAG = PoetryDetailActivity.class.getSimpleName();

    private DatabaseManager mDbManager;

    /**
     * The poem on screen. Its isFavorite flag (1 or 0) drives the menu icon, and the asynchronous
     * callbacks read it again to notice a toggle made while they were pending.
     */
    private Poetry mPoetry;
    private Poet mPoet;
    /**
     * Remote favourite whose keyId names the document a removal deletes; null while no such
     * document is known.
     */
    private fPoetry mFavoritePoetry;
    /**
     * Row position in the caller's list, or -1 when the intent carries none; it is sent back
     * unchanged in every PoetryUpdateEvent.
     */
    private int mPosition;

    private CoordinatorLayout mCoordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout is
        // inflated with the default theme.
        if (Preferences.isNightModeActive()) {
            setTheme(R.style.AppTheme_Dark_Translucent);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poetry_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);

        FontCache.getInstance().get(this, "GreatVibes-Regular.ttf");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);

        SubtitleCollapsingToolbarLayout subtitleCollapsingToolbarLayout = findViewById(R.id.subtitle_collapsing_toolbar);

        if (PoetryApp.TYPE_FACE != null) {
            subtitleCollapsingToolbarLayout.setCollapsedTitleTypeface(PoetryApp.TYPE_FACE);
            subtitleCollapsingToolbarLayout.setExpandedTitleTypeface(PoetryApp.TYPE_FACE);
            subtitleCollapsingToolbarLayout.setCollapsedSubtitleTypeface(PoetryApp.TYPE_FACE);
            subtitleCollapsingToolbarLayout.setExpandedSubtitleTypeface(PoetryApp.TYPE_FACE);
        }

        mDbManager = new DatabaseManager();
        // The write connection is opened statically here and closed in onDestroy; getPoetById and
        // updatePoetry below need it open.
        DatabaseManager.openForWrite(PoetryDetailActivity.this);

        mPosition = getIntent().getIntExtra(AppConstants.ARG_ITEM_POSITION, -1);
        mPoetry = (Poetry) getIntent().getSerializableExtra(AppConstants.ARG_ITEM);
        mFavoritePoetry = (fPoetry) getIntent().getSerializableExtra(AppConstants.ARG_FAVORITE_ITEM);
        // Defaults to 1, an odd number, so a start without a view count (poem of the day, random
        // poem) never passes the interstitial check at the end of onCreate.
        int viewed = getIntent().getIntExtra(AppConstants.ARG_NUMBER_OF_VIEWS, 1);

        // Opened from favourites only: a Poetry is built from the favourite's fields with
        // isFavorite 1, so the menu shows a filled heart and the rest of the screen can work from
        // mPoetry alone.
        if (mPoetry == null && mFavoritePoetry != null) {
            mPoetry = new Poetry(mFavoritePoetry.getId(), mFavoritePoetry.getTitle(), mFavoritePoetry.getContent(), mFavoritePoetry.getPoet().getId(), 1);
        }

        // A favourite opened through "item" finds its document (and keyId) among the user's
        // favourites, so the removal below can delete it.
        if (mFavoritePoetry == null && mPoetry.getIsFavorite() == 1) {
            // Passing the activity scopes the listener to it, so the Tasks API drops the listener
            // when the activity stops and a late answer is then ignored.
            PoetryApp.mQuery.get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot querySnapshot) {
                    for (fPoetry favoritePoetry : querySnapshot.toObjects(fPoetry.class)) {
                        // Every matching document is handled, so with duplicates each one is
                        // deleted, or the last match is kept.
                        if (favoritePoetry.getId() == mPoetry.getId()) {
                            // Un-favourited before the read answered: its document goes now.
                            if (mPoetry.getIsFavorite() == 0) {
                                PoetryApp.mCollectionReference.document(favoritePoetry.getKeyId()).delete();
                            } else {
                                mFavoritePoetry = favoritePoetry;
                            }
                        }
                    }
                }
            });
        }

        // The poet is looked up by the poem's poet id; its name picks the header image and becomes
        // the subtitle.
        mPoet = mDbManager.getPoetById(mPoetry.getPoetId());

        ImageView poetImageView = findViewById(R.id.poet_image_view);
        int image = PoetListActivity.getImage(getApplicationContext(), mPoet.getName());
        poetImageView.setImageResource(image);

        TextView poetryTextView = findViewById(R.id.tv_poetry_detail);
        poetryTextView.setText(mPoetry.getContent());
        // The content is copied with the title as the clip label; returning true consumes the
        // event so no further long-click handling runs.
        poetryTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(mPoetry.getTitle(), mPoetry.getContent());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(PoetryDetailActivity.this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        subtitleCollapsingToolbarLayout.setTitle(mPoetry.getTitle());
        subtitleCollapsingToolbarLayout.setSubtitle(mPoet.getName());

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIt();
            }
        });

        LinearLayout tagLinearView = findViewById(R.id.tag_linear_view);
        tagLinearView.setVisibility(View.GONE);

        // The shared interstitial from PoetryListActivity is shown on even view counts only, for
        // non-premium users, and only once it has finished loading. For example, count 4 gives 4 %
        // 2 = 0 and the ad shows; count 3 gives 1 and no ad shows.
        if (!PoetryListActivity.IsPremium && (viewed % 2) == 0) {
            if (PoetryListActivity.mInterstitialAd != null && PoetryListActivity.mInterstitialAd.isLoaded()) {
                PoetryListActivity.mInterstitialAd.show();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_poetry_detail, menu);

        MenuItem favoriteMenuItem = menu.findItem(R.id.action_favorite);

        // The menu mirrors the stored flag: 1 gives a checked item with the filled icon, and any
        // other value gives an unchecked item with the outline.
        if (mPoetry.getIsFavorite() == 1) {
            favoriteMenuItem.setChecked(true);
            favoriteMenuItem.setIcon(R.drawable.ic_favorite);
        } else {
            favoriteMenuItem.setChecked(false);
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_border);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_favorite:
                item.setIcon(ContextCompat.getDrawable(PoetryDetailActivity.this, R.drawable.ic_favorite));
                // The checked state is flipped first and then read, so the branch taken follows
                // the new state: unchecked becomes checked and runs the add branch.
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    mPoetry.setIsFavorite(1);
                    // The local flag is written before the remote add is started, so the database
                    // records the choice even if the network call fails.
                    mDbManager.updatePoetry(mPoetry);

                    Poet poet = mDbManager.getPoetById(mPoetry.getPoetId());

                    // The remote copy stores only the poet's id and name, not the full Poet.
                    final fPoet favoritePoet = new fPoet();
                    favoritePoet.setId(poet.getId());
                    favoritePoet.setName(poet.getName());

                    final fPoetry favoritePoetry = new fPoetry();
                    favoritePoetry.setId(mPoetry.getId());
                    favoritePoetry.setContent(mPoetry.getContent());
                    favoritePoetry.setTitle(mPoetry.getTitle());
                    favoritePoetry.setPoet(favoritePoet);

                    // The add is asynchronous; until it answers, mFavoritePoetry stays null and a
                    // removal cannot delete the document directly.
                    PoetryApp.mCollectionReference.add(favoritePoetry).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(final DocumentReference documentReference) {
                            Log.d(TAG, "Item added");
                            // Undone before the add answered: the new document goes at once.
                            if (mPoetry.getIsFavorite() == 0) {
                                documentReference.delete();
                                return;
                            }
                            mFavoritePoetry = favoritePoetry;

                            // The keyId is set locally at once so a removal can find the document
                            // straight away. The update also writes the generated id into the
                            // document itself, so favourites read back later through the query
                            // carry their keyId.
                            mFavoritePoetry.setKeyId(documentReference.getId());
                            documentReference.update(AppConstants.FIELD_KEY_ID, documentReference.getId())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            Log.d(TAG, "Item's key field added");
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Add item failed", e);
                        }
                    });

                    item.setIcon(R.drawable.ic_favorite);

                    // Undo calls onOptionsItemSelected again with the same item, which flips the
                    // checked state back and runs the removal branch.
                    Snackbar.make(mCoordinatorLayout, getString(R.string.added_favorites), Snackbar.LENGTH_SHORT)
                            .setAction(R.string.snackbar_undo, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onOptionsItemSelected(item);
                                }
                            }).setDuration(Snackbar.LENGTH_SHORT).show();

                } else {
                    // The local flag goes to 0 first; the add and query callbacks in this activity
                    // check this value and delete a document that arrives after the removal.
                    mPoetry.setIsFavorite(0);
                    mDbManager.updatePoetry(mPoetry);

                    // The document to delete is found through the keyId held by mFavoritePoetry.
                    // That object comes from the "fav_item" extra, from a successful add in this
                    // activity, or from the user's favourites read in onCreate. While the add or
                    // the read has not answered it is null, and the answer deletes the document.
                    if (mFavoritePoetry != null) {
                        PoetryApp.mCollectionReference
                                .document(mFavoritePoetry.getKeyId())
                                .delete()
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(final Void aVoid) {
                                        Log.d(TAG, "DocumentSnapshot successfully deleted!");
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(TAG, "Error deleting document", e);
                                    }
                                });
                        // Cleared so a second removal cannot delete the same document again, and a
                        // later add sets it afresh.
                        mFavoritePoetry = null;
                    }

                    item.setIcon(R.drawable.ic_favorite_border);

                    Snackbar.make(mCoordinatorLayout, getString(R.string.removed_favorite), Snackbar.LENGTH_SHORT)
                            .setAction(R.string.snackbar_undo, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onOptionsItemSelected(item);
                                }
                            }).setDuration(Snackbar.LENGTH_SHORT).show();
                }

                // Posted after either branch, including each undo, carrying mPosition, which is -1
                // for poems opened without a position.
                EventBus.getDefault().post(new PoetryUpdateEvent(mPosition, mPoetry));

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        DatabaseManager.close();
    }

    /**
     * The shared text is the title, the poet's name, a blank line, the content, a blank line and
     * the app's signature string. The subject reads "poet - title".
     */
    private void shareIt() {
        String sharePoem = mPoetry.getTitle()
                + "\n" + mPoet.getName() + "\n\n" +
                mPoetry.getContent() + "\n\n" + getResources().getString(R.string.by_shared_text);

        Intent sharePoemIntent = new Intent(Intent.ACTION_SEND);
        sharePoemIntent.setType("text/plain");
        sharePoemIntent.putExtra(Intent.EXTRA_SUBJECT, mPoet.getName() + " - " + mPoetry.getTitle());
        sharePoemIntent.putExtra(Intent.EXTRA_TEXT, sharePoem);
        startActivity(Intent.createChooser(sharePoemIntent, getText(R.string.share_via)));
    }

}
