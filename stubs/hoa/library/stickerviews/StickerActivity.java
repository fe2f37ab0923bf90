// Stand-in for the stickerviews library (hoa.library.stickerviews), which no registry serves;
// written from this project's callers.
package hoa.library.stickerviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import hoa.library.stickerviews.manager.BitmapManager;

/**
 * Shows the bitmap handed over through {@link BitmapManager}; each tap stamps one sticker (a
 * filled circle) at the tapped point onto a copy. Done returns the copy as PNG bytes in
 * {@link #EXTRA_IMAGE} with RESULT_OK; back cancels.
 */
public class StickerActivity extends Activity {
    public static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    public static final int REQUEST_CODE = 124;
    private static final int STICKER_COLOR = Color.rgb(255, 193, 7);

    private ImageView imageView;
    private Bitmap image;

    public static void start(Activity activity, Bitmap bitmap) {
        BitmapManager.instance().setBitmap(bitmap);
        activity.startActivityForResult(new Intent(activity, StickerActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = BitmapManager.instance().getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(image);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    stamp(event.getX(), event.getY());
                }
                return true;
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        root.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    /** Stamps one sticker at view point (x, y) of the image view. */
    private void stamp(float x, float y) {
        Drawable d = imageView.getDrawable();
        Matrix toView = new Matrix();
        // BitmapDrawable's intrinsic size is density-scaled, so pixels are scaled to it first.
        toView.setScale(1f * d.getIntrinsicWidth() / image.getWidth(), 1f * d.getIntrinsicHeight() / image.getHeight());
        toView.postConcat(imageView.getImageMatrix());
        toView.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
        Matrix toBitmap = new Matrix();
        if (!toView.invert(toBitmap)) return;
        float[] p = {x, y};
        toBitmap.mapPoints(p);
        drawSticker(p[0], p[1], Math.max(8, Math.min(image.getWidth(), image.getHeight()) / 12f));
        imageView.invalidate();
    }

    /** Fills a circle of the sticker colour at (cx, cy) (bitmap pixels), clipped to the image. */
    private void drawSticker(float cx, float cy, float radius) {
        // Written pixel by pixel (not through Canvas) so it also works where Canvas draws nothing.
        int left = Math.max(0, (int) Math.floor(cx - radius));
        int top = Math.max(0, (int) Math.floor(cy - radius));
        int right = Math.min(image.getWidth(), (int) Math.ceil(cx + radius) + 1);
        int bottom = Math.min(image.getHeight(), (int) Math.ceil(cy + radius) + 1);
        if (left >= right || top >= bottom) return;
        int w = right - left;
        int h = bottom - top;
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, left, top, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = left + x + 0.5f - cx;
                float dy = top + y + 0.5f - cy;
                if (dx * dx + dy * dy <= radius * radius) pixels[y * w + x] = STICKER_COLOR;
            }
        }
        image.setPixels(pixels, 0, w, left, top, w, h);
    }

    private void done() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE, out.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }
}
