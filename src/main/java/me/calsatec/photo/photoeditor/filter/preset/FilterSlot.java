/*
 * Pairs a FilterItem with an optional GPU ImageFilter. Both start null, and createFilteredGroups
 * fills only the item, so getGpuFilter returns null until setGpuFilter is called.
 */
package me.calsatec.photo.photoeditor.filter.preset;

import library.com.lib_filter.filter.gpu.filters.ImageFilter;

import me.calsatec.photo.photoeditor.filter.preset.FilterCollection.FilterItem;

public class FilterSlot {
	private ImageFilter gpuFilter = null;
	private FilterItem item = null;

	public ImageFilter getGpuFilter() {
		return gpuFilter;
	}

	public void setGpuFilter(ImageFilter gpuFilter) {
		this.gpuFilter = gpuFilter;
	}

	public FilterItem getItem() {
		return item;
	}

	public void setItem(FilterItem item) {
		this.item = item;
	}
}
