/*
 * One constant only, so the default type is also the only one.
 */
package library.com.lib_filter.filter.gpu;

/**
 * Filters a GpuFilterSource can apply by type (GpuFilterFactory.createFilter); NOFILTER draws the
 * image unchanged.
 */
public enum GpuFilterType {
    NOFILTER
}
