/*
 * Keeps the call that registers icon sets, which does nothing.
 */
package com.valnovan.library.ui.androidbootstrap;

public class TypefaceProvider {

    /**
     * The app ships no icon font, so there is no icon set to register.
     */
    public static void registerDefaultIconSets() {
    }
}
