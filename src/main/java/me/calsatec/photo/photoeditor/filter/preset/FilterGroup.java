/*
 * Plain holder for one filter group's title, icon, selection flag and slots.
 */
package me.calsatec.photo.photoeditor.filter.preset;

import java.util.ArrayList;

public class FilterGroup {
	public String title;
	public int iconResId;
	public boolean selected;
	public ArrayList<FilterSlot> items;
}
