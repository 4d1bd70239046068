/*
 * Describes a heading style as a text size plus vertical and horizontal padding, each worked out
 * against a Context; instances are Serializable.
 */
package com.valnovan.library.ui.androidbootstrap.api.attributes;

import android.content.Context;

import java.io.Serializable;

public interface BootstrapHeading extends Serializable {

  // typically use class name or similar
  String KEY = "com.beardedhen.androidbootstrap.api.attributes.BootstrapHeading";

  float getTextSize(Context context);

  float verticalPadding(Context context);

  float horizontalPadding(Context context);
}
