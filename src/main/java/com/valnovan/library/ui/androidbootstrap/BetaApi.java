package com.valnovan.library.ui.androidbootstrap;

/**
 * A method/API in beta. Will not be treated as fixed and may change, be removed or not work as
 * intended.
 */

public @interface BetaApi {
}
