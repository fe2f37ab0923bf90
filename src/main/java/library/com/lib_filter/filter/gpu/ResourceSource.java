package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import library.com.lib_filter.filter.gpu.util.BitmapLoader;

/**
 * Loading here depends on kind, assetPath and the inherited resource id (getResId), not on the
 * inherited sourceType.
 */
public class ResourceSource extends ImageSource {
    private ScaleMode mode;
    private int resourceId;
    protected String assetPath;
    protected SourceType kind;

    /**
     * The setter takes a primitive, so this boxed value is never null.
     */
    private Boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public SourceType getKind() {
        return kind;
    }

    public void setKind(SourceType kind) {
        this.kind = kind;
    }

    public interface PathCallback {
        void onPathReady(String path);

        void onEmpty();
    }

    public interface LoadCallback {
        void onLoaded(Bitmap srcBmp);

        void onEmpty();
    }

    /**
     * A null kind triggers onEmpty and matches neither branch below. RES reads the resource id set
     * with setResId and ASSERT reads assetPath. Other kinds produce no callback at all, and a null
     * cb is ignored.
     */
    public void loadBitmap(Context context, LoadCallback cb) {
        if (kind == null) {
            if (cb != null)
                cb.onEmpty();
        }
        if (kind == SourceType.RES) {
            if (cb != null)
                cb.onLoaded(BitmapLoader.fromResource(getContextResources(), getResId()));
        } else if (kind == SourceType.ASSERT) {
            if (cb != null)
                cb.onLoaded(BitmapLoader.fromAsset(getContextResources(), assetPath));
        }
    }

    /**
     * RES reads the resource id set with setResId and ASSERT reads assetPath. A null kind or any
     * other kind returns null.
     */
    public Bitmap getBitmap() {
        if (kind == null) {
            return null;
        }
        if (kind == SourceType.RES) {
            return BitmapLoader.fromResource(getContextResources(), getResId());
        } else if (kind == SourceType.ASSERT) {
            return BitmapLoader.fromAsset(getContextResources(), assetPath);
        }
        return null;
    }

    public enum ScaleMode {
        TITLE,
        SCALE;
    }

    public ResourceSource.ScaleMode getMode() {
        return mode;
    }

    public void setMode(ResourceSource.ScaleMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the same field as getMode.
     */
    public ResourceSource.ScaleMode getCurrentMode() {
        return mode;
    }

}
