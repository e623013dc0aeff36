package com.torbelia.poetry.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbelia.poetry.R;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.api.ApiClient;

/**
 * Shows the poet's about text, fetched from the poetry service off the main thread.
 */
public class AboutTabFragment extends Fragment {

    private TextView mAboutTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        mAboutTextView = view.findViewById(R.id.about_text_view);
        Poet poet = (Poet) getArguments().getSerializable(AppConstants.ARG_ITEM);
        new GetAboutAsyncTask().execute(String.valueOf(poet.getId()), Preferences.getLanguage());
        return view;
    }

    private class GetAboutAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return ApiClient.GetPoetAbout(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String about) {
            if (about != null && mAboutTextView != null) {
                mAboutTextView.setText(about);
            }
        }
    }
}
