/*
 * Maps an integer attribute value to one of four button modes.
 */
package com.valnovan.library.ui.androidbootstrap.api.defaults;

public enum ButtonMode {

  REGULAR, TOGGLE, CHECKBOX, RADIO;

  public static ButtonMode fromAttributeValue(int attrValue) {
    switch (attrValue) {
      case 0:
        return REGULAR;
      case 1:
        return TOGGLE;
      case 2:
        return CHECKBOX;
      case 3:
        return RADIO;
      // Any value other than 0 to 3, negatives included, falls back to REGULAR, the same result as
      // 0.
      default:
        return REGULAR;
    }
  }
}
