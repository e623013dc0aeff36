/*
 * Holds the app's custom permission name as a string constant so code can refer to it without
 * repeating the literal.
 */
package com.torbelia.poetry;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.torbelia.poetry.permission.C2D_MESSAGE";
    }

}
