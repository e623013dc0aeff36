/*
 * Builds a readable device label from Build fields, capitalising each word of the manufacturer or
 * model.
 */
package com.torbelia.poetry.util.iab;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {

    public static String getDeviceInfo() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String apiLevel = Integer.toString(Build.VERSION.SDK_INT);
        String androidVersion = Build.VERSION.RELEASE;

        // When the model already starts with the manufacturer, only the capitalised model is
        // returned, without the API level or the version. For example, maker "acme" with model
        // "acme X1" gives "Acme X1".
        if (model.startsWith(manufacturer))
            return capitalize(model);
        else
            return capitalize(manufacturer) + " " + model + " / API level " + apiLevel + ", version " + androidVersion;
    }


    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s))
            return s;

        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";

        // Upper-cases the first letter at the start and the first letter after each whitespace.
        // Digits do not reset the flag, so "9a b" becomes "9A B".
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

}
