/*
 * Maps an integer attribute value to an expand direction: 0 gives UP, and any other value gives
 * DOWN.
 */
package com.valnovan.library.ui.androidbootstrap.api.defaults;

public enum ExpandDirection {

  UP, DOWN;

  public static ExpandDirection fromAttributeValue(int attrValue) {
    switch (attrValue) {
      case 0:
        return UP;
      case 1:
        return DOWN;
      default:
        return DOWN;
    }
  }
}
