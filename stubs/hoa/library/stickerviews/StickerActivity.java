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
import java.util.ArrayList;
import java.util.List;

import hoa.library.stickerviews.common.BaseTask;
import hoa.library.stickerviews.manager.BitmapManager;
import hoa.library.stickerviews.util.BackgroundExecutor;

/**
 * Shows the bitmap handed over through {@link BitmapManager}; each tap stamps one sticker (a
 * filled circle) at the tapped point onto a copy. Done returns the copy as PNG bytes in
 * {@link #EXTRA_IMAGE} with RESULT_OK, and queues the same stamps, at the same place and size
 * relative to the image, on the full-size copy that BitmapHolder holds; back cancels.
 */
public class StickerActivity extends Activity {
    public static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    public static final int REQUEST_CODE = 124;
    private static final int STICKER_COLOR = Color.rgb(255, 193, 7);

    private ImageView imageView;
    private Bitmap image;
    /** Each stamp as {x / width, y / height, radius / shorter side} of the image. */
    private final List<float[]> stamps = new ArrayList<>();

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
        float side = Math.min(image.getWidth(), image.getHeight());
        float radius = Math.max(8, side / 12f);
        drawSticker(image, p[0], p[1], radius);
        stamps.add(new float[]{p[0] / image.getWidth(), p[1] / image.getHeight(), radius / side});
        imageView.invalidate();
    }

    /** Fills a circle of the sticker colour at (cx, cy) (bitmap pixels), clipped to the image. */
    private static void drawSticker(Bitmap image, float cx, float cy, float radius) {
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
        final List<float[]> made = new ArrayList<>(stamps);
        BaseTask replay = new BaseTask() {
            @Override
            public void run() {
                if (bitmap == null || made.isEmpty()) return;
                Bitmap full = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                float side = Math.min(full.getWidth(), full.getHeight());
                for (float[] s : made) {
                    drawSticker(full, s[0] * full.getWidth(), s[1] * full.getHeight(), s[2] * side);
                }
                bitmap = full;
            }
        };
        replay.name = "StickerTask";
        BackgroundExecutor.getInstance().execute(replay);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE, out.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }
}
