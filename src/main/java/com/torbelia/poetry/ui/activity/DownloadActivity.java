/*
 * Downloads poets and then poetries for the language preference, stores them and shows progress
 * while it runs. GetPoetAsyncTask replaces the stored data with the poets. Its onPostExecute then
 * starts GetPoetryAsyncTask, which inserts the poetries and sets RESULT_OK if nothing failed to
 * parse. Both tasks share totalCount, mFailed, the progress views and mDbManager, and the second
 * task overwrites totalCount with its own total. The activity finishes itself when the chain ends,
 * and Back is ignored so the download cannot be left halfway.
 */
package com.torbelia.poetry.ui.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.helper.InputHelper;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.torbelia.poetry.util.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Holds the total from the response being processed. It is used to compute percentages and to
     * turn them back into counts for the label.
     */
    private int totalCount;
    /**
     * Either task sets this when a response fails to parse. Once it is set, the chain stops or
     * ends without RESULT_OK.
     */
    private boolean mFailed;
    private ProgressBar mProgressBar;
    private TextView mProgressText;

    private Context mContext;

    private DatabaseManager mDbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        mContext = this;
        mDbManager = new DatabaseManager();
        // Opens the database before either task runs. doInBackground calls openForWrite again to
        // get the handle it runs the transaction on.
        DatabaseManager.openForWrite(mContext);

        mProgressBar = findViewById(R.id.progress_bar);
        mProgressText = findViewById(R.id.progress_text);

        new GetPoetAsyncTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed so the download cannot be interrupted. The activity leaves only
        // through finish() in the tasks.
        return;
    }

    /**
     * PoetAsync Task to download whole poet records from API via server
     */
    public class GetPoetAsyncTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Count of poets inserted so far, used for the progress percentage.
         */
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressText.setText(Html.fromHtml(getString(R.string.fetching_poets_dialog)));
            mProgressBar.setIndeterminate(false);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SQLiteDatabase database = DatabaseManager.openForWrite(mContext);
            try {
                //get poets from API via server
                String poets = ApiClient.GetPoets(Preferences.getLanguage());

                if (!InputHelper.isEmpty(poets)) {
                    // Existing data is erased only after a non-empty response, and in one
                    // transaction with the new poets, so a failed request or a response that
                    // fails to parse keeps the old content.
                    database.beginTransaction();
                    PoetryApp.deleteEverything(mContext);

                    JSONObject jObject = new JSONObject(poets);
                    totalCount = jObject.getInt("Total");

                    JSONArray array = jObject.getJSONArray("Poets");

                    if (!InputHelper.isEmpty(array)) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject rec = array.getJSONObject(i);

                            int id = rec.getInt("id");
                            String name = rec.getString("name");

                            Poet poet = new Poet(id, name);
                            mDbManager.insertPoet(poet);

                            total++;
                            // Progress is a whole percentage: 37 of 150 poets gives 3700 / 150 =
                            // 24.
                            publishProgress((total * 100) / totalCount);
                        }
                    }
                    database.setTransactionSuccessful();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mFailed = true;
            } finally {
                // This check is needed because beginTransaction runs only for a non-empty
                // response. endTransaction commits when setTransactionSuccessful was reached and
                // otherwise rolls back.
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (values != null && values.length > 0) {
                // Zero percentages, which are common at the start of a large download, are
                // skipped. The label keeps its fetching text until the first whole percent.
                if (values[0] > 0 && mProgressBar != null) {
                    mProgressBar.setProgress(values[0]);
                    // The count is recomputed from the percentage, so it is approximate. At 24% of
                    // 150 the label shows 24 * 150 / 100 = 36, not 37.
                    mProgressText.setText(Html.fromHtml("<b>" + (values[0] * totalCount) / 100 + getString(R.string.downloaded_poets)));
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Poetries are fetched only after poets are stored, chaining the two downloads. A
            // response that failed to parse ends the download without RESULT_OK. The old content
            // was kept, and with it the row count and first-run state that it gives.
            if (mFailed) {
                PoetryListFragment.mPoetryNum = mDbManager.rowsCountOfPoetryTable();
                Preferences.setFirstRun(PoetryListFragment.mPoetryNum == 0);
                finish();
                return;
            }
            new GetPoetryAsyncTask().execute();
        }
    }

    /**
     * PoetryAsync Task to download whole poetry records from API via server
     */
    private class GetPoetryAsyncTask extends AsyncTask<Void, Integer, Void> {
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressText.setText(Html.fromHtml(getString(R.string.fetching_poetries_dialog)));
            // Starts the second phase at 10 percent. The first poetry update then sets the bar to
            // this task's own percentage.
            mProgressBar.setProgress(10);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //get poetries from API via server
                String poetries = ApiClient.GetPoetries(Preferences.getLanguage());

                // An empty response sets no failure. The chain still ends with RESULT_OK, and the
                // first-run flag is left unchanged.
                if (!InputHelper.isEmpty(poetries)) {
                    JSONObject jObject = new JSONObject(poetries);
                    totalCount = jObject.getInt("Total");
                    JSONArray array = jObject.getJSONArray("Poetries");

                    if (!InputHelper.isEmpty(array)) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject rec = array.getJSONObject(i);

                            int id = rec.getInt("id");
                            String title = rec.getString("title");
                            String content = rec.getString("content");
                            int poetId = rec.getInt("poetId");

                            Poetry poetry = new Poetry(id, title, content, poetId);
                            // Poetries are inserted one at a time outside any transaction, so a
                            // parse error part-way keeps the rows already inserted.
                            mDbManager.insertPoetry(poetry);

                            total++;
                            publishProgress((total * 100) / totalCount);
                        }
                    }
                    // Reached only after every poetry in the array has parsed and been inserted.
                    Preferences.setFirstRun(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mFailed = true;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressText != null) {
                mProgressText.setText(getString(R.string.connection_error));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (values != null && values.length > 0) {
                if (values[0] > 0 && mProgressBar != null) {
                    mProgressBar.setProgress(values[0]);
                    mProgressText.setText(Html.fromHtml("<b>" + (values[0] * totalCount) / 100 + getString(R.string.downloaded_poetries)));
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Called even when a request failed, so RESULT_OK means the tasks ran and every
            // response that came parsed.
            if (!mFailed) {
                setResult(RESULT_OK, getIntent());
            }
            finish();
        }
    }
}
