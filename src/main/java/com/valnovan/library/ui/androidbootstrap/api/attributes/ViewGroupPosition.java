/*
 * Names a view's place within a group of views: alone, in the middle, or at one edge.
 */
package com.valnovan.library.ui.androidbootstrap.api.attributes;

public enum ViewGroupPosition {
  SOLO, MIDDLE_HORI, MIDDLE_VERT, TOP, BOTTOM, START, END
}
