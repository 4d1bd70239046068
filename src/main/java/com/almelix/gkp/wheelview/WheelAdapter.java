/*
 * Declares what a wheel needs from its data: an item count, the text of each item and a maximum
 * length.
 */
package com.almelix.gkp.wheelview;

public interface WheelAdapter {
	
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();

}
