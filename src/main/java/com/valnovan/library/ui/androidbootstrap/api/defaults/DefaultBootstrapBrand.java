/*
 * Defines preset colour brands, each holding a base colour resource and a text colour resource,
 * and derives every state colour from them through ColorUtils. The default fill resolves the base
 * colour as it is, while the default edge, active fill and active edge pass it to
 * decreaseRgbChannels with factors 0.025, 0.125 and 0.15. The disabled fill and disabled edge pass
 * it to increaseOpacity with 165 and -25. All three text colours resolve the same text colour
 * resource, so text looks the same in every state.
 */
package com.valnovan.library.ui.androidbootstrap.api.defaults;

import android.content.Context;
import android.support.annotation.ColorInt;

import com.valnovan.library.R;
import com.valnovan.library.ui.androidbootstrap.api.attributes.BootstrapBrand;
import com.valnovan.library.ui.androidbootstrap.utils.ColorUtils;

public enum DefaultBootstrapBrand implements BootstrapBrand {

  PRIMARY(R.color.bootstrap_brand_primary), SUCCESS(R.color.bootstrap_brand_success), INFO(
      R.color.bootstrap_brand_info), WARNING(R.color.bootstrap_brand_warning), DANGER(
      R.color.bootstrap_brand_danger), SECONDARY(R.color.bootstrap_brand_secondary_fill,
      R.color.bootstrap_brand_secondary_text), REGULAR(R.color.bootstrap_gray_light);

  /**
   * Holds an R.color resource id, which the Context-taking methods resolve to an actual colour.
   */
  @ColorInt private final int color;
  @ColorInt private final int textColor;

  /**
   * Brands built with one colour take the platform white as their text colour; only SECONDARY sets
   * its own.
   */
  DefaultBootstrapBrand(@ColorInt int color) {
    this.color = color;
    this.textColor = android.R.color.white;
  }

  DefaultBootstrapBrand(@ColorInt int color, @ColorInt int textColor) {
    this.color = color;
    this.textColor = textColor;
  }

  /**
   * Values 5 and 6 give REGULAR and SECONDARY, which is not the order the constants are declared
   * in; unknown values also give REGULAR.
   */
  public static DefaultBootstrapBrand fromAttributeValue(int attrValue) {
    switch (attrValue) {
      case 0:
        return PRIMARY;
      case 1:
        return SUCCESS;
      case 2:
        return INFO;
      case 3:
        return WARNING;
      case 4:
        return DANGER;
      case 5:
        return REGULAR;
      case 6:
        return SECONDARY;
      default:
        return REGULAR;
    }
  }

  @ColorInt @Override public int defaultFill(Context context) {
    return ColorUtils.resolveColor(color, context);
  }

  @ColorInt @Override public int defaultEdge(Context context) {
    return ColorUtils.decreaseRgbChannels(context, color, 0.025f);
  }

  @ColorInt @Override public int activeFill(Context context) {
    return ColorUtils.decreaseRgbChannels(context, color, 0.125f);
  }

  @ColorInt @Override public int activeEdge(Context context) {
    return ColorUtils.decreaseRgbChannels(context, color, 0.15f);
  }

  @ColorInt @Override public int disabledFill(Context context) {
    return ColorUtils.increaseOpacity(context, color, 165);
  }

  @ColorInt @Override public int disabledEdge(Context context) {
    return ColorUtils.increaseOpacity(context, color, -25);
  }

  @ColorInt @Override public int defaultTextColor(Context context) {
    return ColorUtils.resolveColor(textColor, context);
  }

  @ColorInt @Override public int activeTextColor(Context context) {
    return ColorUtils.resolveColor(textColor, context);
  }

  @ColorInt @Override public int disabledTextColor(Context context) {
    return ColorUtils.resolveColor(textColor, context);
  }

  /**
   * Returns the stored resource id without resolving it against a Context.
   */
  @ColorInt @Override public int getColor() {
    return color;
  }
}
