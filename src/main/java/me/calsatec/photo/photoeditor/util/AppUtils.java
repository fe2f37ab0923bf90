/*
 * Static helpers for screen measurement, layout timing, geometry, colour and app-level actions.
 * screenSize supplies callers that size bitmaps to the display, and fitCenterRect gives them a
 * centred rect that keeps the aspect ratio. The two stable-height methods attach a one-shot global
 * layout listener that reports a view's height once it stops changing. The remaining methods open
 * the store page, an email chooser or the about dialog, switch window system-bar flags, and darken
 * colours by scaling their channels.
 */
package me.calsatec.photo.photoeditor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.inc.apps.photos.R;

import me.calsatec.photo.photoeditor.callback.IndexCallback;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Get the screen size.
     *
     * @param context The context.
     * @return The screen size.
     */
    public static int[] screenSize(Context context) {

        // Reads the current display metrics, so the pair follows the orientation at call time,
        // with width first and height second.
        return new int[] {
                context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels };
    }

    /**
     * Reports the view's height once two layout passes in a row give the same positive height.
     */
    public static void awaitStableHeight(final View view, final IndexCallback callback) {
        // A one-element array lets the anonymous listener keep the last height. Since it starts at
        // 0 and zero heights are skipped, the first positive height is only stored and never
        // reported.
        final int[] lastHeight = {0};

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        final int w = view.getWidth();
                        final int h = view.getHeight();
                        Logger.log(TAG, "height bottom menu=" + w + "_h="+h);
                        // A height of zero or less means the view is not laid out yet, so this
                        // pass is ignored and the listener stays attached.
                        if (h<=0) return;
                        // For example, passes giving 0, 120, 150, 150 work like this: 0 is
                        // skipped, 120 and 150 are stored, and the second 150 is reported before
                        // the listener removes itself.
                        if (lastHeight[0] == h) {
                            if (callback != null) {
                                callback.onHeightMeasured(h);
                            }
                            // removeOnGlobalLayoutListener exists from API 16 on. Older versions
                            // offer only removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                view.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            else
                                view.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                        } else {
                            lastHeight[0] = h;
                        }
                    }
                });
    }
    /**
     * Same stable-height wait as awaitStableHeight, reporting the height through onHeightMeasured.
     */
    public static void awaitStableHeightFlag(final View view, final IndexCallback callback, final int flag) {
        final int[] lastHeight = {0};

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        final int w = view.getWidth();
                        final int h = view.getHeight();
                        Logger.log(TAG, "height bottom menu=" + w + "_h="+h);
                        if (h<=0) return;
                        if (lastHeight[0] == h) {
                            if (callback != null) {
                                callback.onHeightMeasured(h);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                view.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            else
                                view.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                        } else {
                            lastHeight[0] = h;
                        }
                    }
                });
    }

    /**
     * Returns the rect of a w1 x h1 area scaled to fit and centered in a w2 x h2 area.
     */
    public static Rect fitCenterRect(int w1, int h1, int w2, int h2) {
        // Uses the smaller of the two scale factors so both sides fit. For example, 400x300 into
        // 1080x1920 gives min(2.7, 6.4) = 2.7, which makes a 1080x810 rect.
        float rs = Math.min(w2 * 1f / w1, h2 * 1f / h1);
        int w = (int) (w1 * rs);
        int h = (int) (h1 * rs);
        Logger.log("getFitCenterRect", "new:w=" + w + "_h=" + h);

        // Shifting right by one halves the leftover space. In that example, left is 0 and top is
        // (1920 - 810) / 2 = 555.
        int left = (w2 - w) >> 1;
        int top = (h2 - h) >> 1;
        return new Rect(left, top, left + w, top + h);
    }
    public static void tintViews(int color, View... views)
    {
        for (View v:views )
        {
            // ImageView is checked first, then TextView, then ViewGroup, so each view gets one
            // treatment and any other view is left as it is. A ViewGroup gets a background colour;
            // its children are not tinted.
            if (v instanceof ImageView)
            {
                ImageUtils.tint((ImageView) v, color);
            }else if (v instanceof TextView )
            {
                ((TextView) v).setTextColor(color);
            }else if (v instanceof ViewGroup )
            {
                ((ViewGroup)v).setBackgroundColor(color);
            }
        }
    }
    public static void openInPlayStore(Context context) {

            // The market scheme opens the store app's details page for this package. If no
            // activity can handle it, the catch opens the web details page instead.
            Uri uri = Uri.parse("market://details?id=com.inc.apps.photos");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK together with
            // NEW_DOCUMENT opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.inc.apps.photos")));
            }

    }

    public static void sendFeedbackEmail(Context context, String feedback, String email) {

            // The mailto URI carries only the recipient, and ACTION_SENDTO limits the chooser to
            // apps that handle that scheme. The subject is the feedback text, a colon and the
            // localized feedback label.
            Uri uri = Uri.fromParts("mailto", email, null);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedback + ": " + context.getString(R.string.feedback));
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.feedback)));

    }
    public static void showAboutDialog(AppCompatActivity activity) {
        // Get app version
        String version = null;
        // If the package lookup fails, version stays null and the dialog text ends in "null".
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException er) {
            er.printStackTrace();
        }

        String text = activity.getString(R.string.version) + ": " + version;
        new com.mylhyl.circledialog.CircleDialog.Builder(activity).setTitle(activity.getString(R.string.about))
                .setText(text)
                .setCancelable(true)
                .setPositive(activity.getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    public static void setFullscreen(Activity context, boolean fullscreen) {
        // Below Lollipop the window is left unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = context.getWindow();
            // When not fullscreen, the window draws the system bar backgrounds and, from
            // Marshmallow on, asks for dark status bar icons. Fullscreen clears both.
            // setSystemUiVisibility replaces the whole flag set, so other UI flags set earlier are
            // reset.
            if(!fullscreen) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }

    public static void setStatusBarColor(Activity context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS clear, so both flags are adjusted first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
    public static int darkenColor(int color) {
        // Scales each colour channel by 0.8 and keeps alpha. For example, (100, 149, 237) becomes
        // (80, 119, 190).
        return multiplyColor(color, 0.8f);
    }
    public static int multiplyColor(int color, float multiplier) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * multiplier);
        int g = Math.round(Color.green(color) * multiplier);
        int b = Math.round(Color.blue(color) * multiplier);

        // Each channel is capped at 255 for multipliers above 1. Alpha is passed through unscaled.
        return Color.argb(a, Math.min(r,255), Math.min(g,255), Math.min(b,255));
    }
}
