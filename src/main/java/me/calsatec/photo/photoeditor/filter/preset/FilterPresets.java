/*
 * Turns FilterCollection's group ids into FilterGroup objects for display. createGroups gives each
 * group only a title and an icon id. createFilteredGroups also builds each group's filter entries
 * from one source bitmap and wraps each entry in a FilterSlot. Both use the loop index as the
 * group id, as the groupNames index and as the offset added to the icon base.
 */
package me.calsatec.photo.photoeditor.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class FilterPresets {

	private static final boolean DEBUG = false;

	public static String[] presetNames = {"Classic", "Food", "Season", "Lomo", "Vintage", "B&W", "Sweet", "Halo", "Fade", "Film", "Retro"};
	/**
	 * Indexed by group id, so the order must follow the GROUP_ constants, e.g. index 1 "Rosy"
	 * titles GROUP_PORTRAIT. The array needs at least GROUP_COUNT entries or the loops below throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] groupNames = {"X360", "Rosy", "Censor", "Shader", "Kevin", "Sutro", "Past", "Vivid", "Sunrise", "Calm", "Pixar"};

	/**
	 * Light version: items stays null and selected stays false, so callers must not iterate items
	 * on these groups.
	 */
	public static ArrayList<FilterGroup> createGroups() {
		ArrayList<FilterGroup> groups = new ArrayList<FilterGroup>();

		for (int i = 0; i < FilterCollection.GROUP_COUNT; ++i) {
			FilterGroup group = new FilterGroup();
			group.title = groupNames[i];
			// group icons are consecutive drawable resource ids
			group.iconResId = 2131165371 + i;
			groups.add(group);
		}
		return groups;
	}

	/**
	 * Builds all 11 collections at once, and every slot of every group points at the same src
	 * Bitmap. Example: i = 10 gives the Pixar collection with 8 slots, the title "Pixar" and the
	 * icon base + 10.
	 */
	public static ArrayList<FilterGroup> createFilteredGroups(Context context, Bitmap src) {
		ArrayList<FilterGroup> groups = new ArrayList<FilterGroup>();

		for (int i = 0; i < FilterCollection.GROUP_COUNT; ++i) {
			ArrayList<FilterSlot> slots = new ArrayList<FilterSlot> ();

			FilterCollection fc = new FilterCollection(context, i, src);
			int cnt = fc.getCount();
			for (int j = 0; j < cnt; ++j) {
				FilterSlot item = new FilterSlot();
				item.setItem(fc.getItem(j));
				// Slots start without a GPU filter, and getGpuFilter returns null until one is
				// set.
				item.setGpuFilter(null);
				slots.add(item);
			}

			FilterGroup group = new FilterGroup();
			group.items = slots;
			group.title = groupNames[i];
			// group icons are consecutive drawable resource ids
			group.iconResId = 2131165371 + i;
			groups.add(group);
		}
		return groups;
	}
}
