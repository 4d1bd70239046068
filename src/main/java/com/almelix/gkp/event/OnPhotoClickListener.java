/*
 * Click callback carrying the clicked view, its position, and a camera-item flag.
 */
package com.almelix.gkp.event;

import android.view.View;

public interface OnPhotoClickListener {
	void onClick(View v, int position, boolean isCamera);
}
