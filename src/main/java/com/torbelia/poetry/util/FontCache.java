/*
 * One shared instance loads Typefaces from the fonts/ asset folder and caches them by file name,
 * so each font file is read only once.
 */
package com.torbelia.poetry.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

public class FontCache {

    private final ArrayMap<String, Typeface> mTypefaceMap = new ArrayMap<>();

    private static FontCache sInstance;

    private FontCache() {
    }

    public static FontCache getInstance() {
        if (sInstance == null) {
            sInstance = new FontCache();
        }
        return sInstance;
    }

    public Typeface get(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;

        // For example, "x.ttf" loads fonts/x.ttf on its first request, and later calls return the
        // same cached object. A null or empty name returns null before any lookup.
        if (!mTypefaceMap.containsKey(fileName)) {
            String fontFilePath = "fonts/" + fileName;
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFilePath);
            mTypefaceMap.put(fileName, typeface);
        }
        return mTypefaceMap.get(fileName);
    }
}
