package me.calsatec.photo.photoeditor.filter.preset;

import library.com.lib_filter.filter.gpu.GpuFilter;

import me.calsatec.photo.photoeditor.filter.preset.FilterCollection.FilterItem;

/**
 * Pairs a preset item with its GPU filter; both start null, and createFilteredGroups leaves the
 * filter null.
 */
public class FilterSlot {
	private GpuFilter gpuFilter = null;
	private FilterItem item = null;

	public GpuFilter getGpuFilter() {
		return gpuFilter;
	}

	public void setGpuFilter(GpuFilter gpuFilter) {
		this.gpuFilter = gpuFilter;
	}

	public FilterItem getItem() {
		return item;
	}

	public void setItem(FilterItem item) {
		this.item = item;
	}
}
