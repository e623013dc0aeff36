/*
 * Hosts the poet list and opens PoetDetailActivity with the selected poet. It also maps a poet's
 * name to a drawable resource id for the screens that show poet images. getImage derives a name
 * with getFileName and resolves it, falling back to the drawable named defaultp.
 */
package com.torbelia.poetry.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torbelia.poetry.R;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.ui.fragment.PoetListFragment;
import com.torbelia.poetry.util.AppConstants;

public class PoetListActivity extends AppCompatActivity implements PoetListFragment.OnItemSelectedListener {

    /**
     * Builds a drawable name from a display name. A multi-word name becomes its first character
     * plus its last word, lower-cased, with the listed Turkish letters mapped to ASCII. For
     * example, "Kara Ağaç" gives "K" + "Ağaç", then "kağaç", then "kagac". An empty name has one
     * split part and stays empty; since no drawable matches, defaultp is returned.
     */
    private static String getFileName(Context context, String text) {
        String name = text;

        // split name
        String[] parts = text.split(" ");
        if (parts.length > 1) {
            //concatenate first name's first char and all last name
            name = "" + text.charAt(0) + parts[parts.length - 1];
        }

        // Lower-casing uses the default locale and runs before the letter mapping.
        name = name.toLowerCase();
        char[] chars = name.toCharArray();

        // replace special characters
        // image names do not have any special chars
        for (char ch : chars) {
            if ((ch == 'ş') || (ch == 'Ş')) {
                // String.replace swaps every occurrence of the letter, so later repeats of it in
                // the loop change nothing more.
                name = name.replace(ch, 's');
            } else if ((ch == 'ç') || (ch == 'Ç')) {
                name = name.replace(ch, 'c');
            } else if ((ch == 'ö') || (ch == 'Ö')) {
                name = name.replace(ch, 'o');
            } else if ((ch == 'ü') || (ch == 'Ü') || (ch == 'û') || (ch == 'Û')) {
                name = name.replace(ch, 'u');
            } else if ((ch == 'ğ') || (ch == 'Ğ')) {
                name = name.replace(ch, 'g');
            } else if ((ch == 'ı') || (ch == 'î') || (ch == 'I')) {
                name = name.replace(ch, 'i');
            }
        }

        // check if there is an image, else return default
        if (context.getResources().getIdentifier(name, "drawable", context.getPackageName()) == 0) {
            return "defaultp";
        } else {
            return name;
        }
    }

    /**
     * Returns 0 only if neither the derived name nor defaultp exists as a drawable.
     */
    public static int getImage(Context context, String poetname) {
        int image;

        try {
            String imageName = getFileName(context, poetname);

            String packageName = context.getPackageName();
            image = context.getResources().getIdentifier(packageName + ":drawable/" + imageName, null, null);

            if (image == 0) {
                image = context.getResources().getIdentifier(packageName + ":drawable/" + "defaultp", null, null);
            }
        } catch (Exception e) {
            e.getMessage();

            String imageName = getFileName(context, poetname);

            image = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + imageName, null, null);

            if (image == 0) {
                image = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + "defaultp", null, null);
            }
        }

        return image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Preferences.isNightModeActive()) {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poet_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poet_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates back, but the method still returns super's result rather than true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Poet item) {
        Intent itemIntent = new Intent(this, PoetDetailActivity.class);
        itemIntent.putExtra(AppConstants.ARG_ITEM, item);
        startActivity(itemIntent);
    }
}
