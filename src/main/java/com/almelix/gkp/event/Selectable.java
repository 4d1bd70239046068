/*
 * Contract for keeping a set of selected photos: toggling, querying, counting, clearing and
 * listing them.
 */
package com.almelix.gkp.event;

import com.almelix.gkp.model.Photo;

import java.util.List;

public interface Selectable {

	void clearSelection();

	void toggleSelection(Photo photo);

	boolean isSelected(Photo photo);

	int getSelectedItemCount();

	List<Photo> getSelectedPhotos();

}
