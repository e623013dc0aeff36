/*
 * Static helpers for Android views: resolving theme attributes, setting a text appearance across
 * API levels, and live filtering of an adapter from a toolbar SearchView.
 */
package com.torbelia.poetry.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public class AppUtils {

    /**
     * Returns the resource id that the current theme's attribute points at, or 0 when the theme
     * does not define it. The TypedArray is recycled because these arrays are pooled.
     */
    public static int getThemedResId(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int attributeResourceId = array.getResourceId(0, 0);
        array.recycle();
        return attributeResourceId;
    }

    /**
     * Reads the attribute from the given style rather than from the theme, converted to pixels,
     * with 0 as the fallback.
     */
    public static float getDimension(Context context, int styleResId, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(styleResId, new int[]{attr});
        float dimension = array.getDimension(0, 0);
        array.recycle();
        return dimension;
    }

    public static void setTextAppearance(TextView textView, int resId) {
        // The setTextAppearance overload without a Context exists only from API 23; older devices
        // need the one that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }

    /**
     * Filters the adapter with the text typed into the menu item's SearchView.
     */
    public static void filterOnSearch(MenuItem searchItem, final Filterable adapter) {
        // The cast needs the menu item's action view to be the AppCompat SearchView, or it throws
        // ClassCastException.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                // Filtering runs on submit and on every keystroke, so clearing the field filters
                // with empty text. Returning false keeps the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

}
