/*
 * Callback fired when a photo at a list position changes its check state, returning a boolean
 * result.
 */
package com.almelix.gkp.event;

import com.almelix.gkp.model.Photo;

public interface OnItemCheckListener {

	boolean OnItemCheck(int position, Photo photo, boolean choosed, int count);
}
