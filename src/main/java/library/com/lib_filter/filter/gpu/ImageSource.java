/*
 * Holds where an image comes from, as a resource id, an asset name, a path or a bitmap, together
 * with the source type and display state such as offset, visibility, scale and the filtered, dirty
 * and cached flags. getDisplayBitmap is the one method with logic: it picks the loader by source
 * type. For the resource and asset cases it needs a context set through setContext.
 */
package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import library.com.lib_filter.filter.listener.LoadListener;
import library.com.lib_filter.filter.gpu.util.BitmapLoader;

/**
 * <pre>
 *      desc   : 图片来源的基类
 * </pre>
 */
public abstract class ImageSource {

    private SourceType sourceType;

    protected Context context;
    private Bitmap bitmap;
    private int resId;
    private String assetName;
    private String path;
    private boolean cached = false;
    private String label;
    /**
     * Boxed Boolean starting at false; subclasses can change it directly since it is protected.
     */
    protected Boolean loaded = false;
    private boolean dirty = false;

    private int scale = 0;

    private String tag;
    private int offset = 0;
    private boolean visible = false;
    private boolean filtered = false;

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public Boolean getCached() {
        return cached;

    }

    public void setLabel(String label) {
        this.label = label;

    }

    public String getLabel() {
        return label;

    }

    public int getScale() {
        return scale;
    }

    public void setOffsetShown(int offset) {
        // Setting an offset this way always marks the source visible; setOffset with false stores
        // the offset while hiding it.
        setOffset(offset, true);
    }

    public void setOffset(int offset, boolean shown) {
        this.offset = offset;
        visible = shown;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getOffset() {
        return offset;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public enum SourceType {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoadListener(LoadListener cb) {
    }

    public Resources getContextResources() {
        // Returns null until setContext has been called, and that null is what getDisplayBitmap
        // then passes to BitmapLoader.
        if(context!=null){
            return context.getResources();
        }
        return null;
    }

    public String getTypeName(){
        // Returns the same constant for every instance unless a subclass overrides it.
        return "TRes";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    public Bitmap getDisplayBitmap() {
        // Only ASSERT reads assetName, so only there does a null one return null.
        if (assetName == null && sourceType == SourceType.ASSERT) {
            return null;
        }
        // RES and ASSERT call BitmapLoader on every call rather than keeping the result; FILTERED,
        // ONLINE, CACHE and a null source type all return the stored bitmap field instead.
        if (sourceType == SourceType.RES) {
            return BitmapLoader.fromResource(getContextResources(), resId);
        } else if (sourceType == SourceType.ASSERT) {
            return BitmapLoader.fromAsset(getContextResources(), assetName);
        }
        return bitmap;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
