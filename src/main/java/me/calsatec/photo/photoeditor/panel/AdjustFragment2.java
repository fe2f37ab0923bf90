/*
 * Shows one 0–100 slider under a title that names the current adjustment mode, and reports user
 * drags to an AdjustListener as (title text, progress). setTitle switches the mode and resets the
 * slider to that mode's default without firing the listener, because only changes made by the user
 * are forwarded. After the view is created, AppUtils.awaitStableHeight calls back
 * onHeightMeasured, which passes the panel height to the same listener. The listener therefore has
 * to be set before that measurement arrives, or the height is not delivered.
 */
package me.calsatec.photo.photoeditor.panel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.inc.apps.photos.R;

import me.calsatec.photo.photoeditor.callback.IndexCallback;
import me.calsatec.photo.photoeditor.util.AppUtils;

public class AdjustFragment2 extends BaseFragment implements IndexCallback {
    private SeekBar seekBar;
    private TextView title;
    private AdjustListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_seekbar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);

        AppUtils.awaitStableHeight(view, this);
    }

    private void setupViews(View view) {
        title = (TextView) view.findViewById(R.id.tv_title);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);

        setTitle(getString(R.string.brightness));

        // Progress runs from 0 to 100, and the defaults chosen in setTitle assume this range.
        seekBar.setMax(100);
        setSeekProgress(50);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the listener. Progress set from code, as in
                // setTitle, passes fromUser false and so emits nothing. The mode sent is the
                // displayed title text, so receivers must compare against the same localized
                // strings.
                if (fromUser && listener != null) {
                    listener.onAdjustValue(getTitle(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Needs the views from onViewCreated and an attached activity, since it uses both title and
     * activity.getString. Exposure, highlights, shadows, hue and gamma start at 0, vignette starts
     * at 100, and the other listed modes start at 50. A mode that matches none of the strings
     * keeps 50.
     */
    public void setTitle(String mode) {
        this.title.setText(mode);

        // default slider position depends on the adjustment mode
        int progress = 50;

        if (mode.equals(activity.getString(R.string.brightness))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.contrast))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.saturation))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.exposure))) {
            progress = 0;

        } else if (mode.equals(activity.getString(R.string.highlights))) {
            progress = 0;

        } else if (mode.equals(activity.getString(R.string.shadows))) {
            progress = 0;

        } else if (mode.equals(activity.getString(R.string.rgb))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.temperature))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.vignette))) {
            progress = 100;

        } else if (mode.equals(activity.getString(R.string.sharpening))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.tint))) {
            progress = 50;

        } else if (mode.equals(activity.getString(R.string.hue))) {
            progress = 0;

        } else if (mode.equals(activity.getString(R.string.gamma))) {
            progress = 0;
        }

        setSeekProgress(progress);
    }

    /**
     * Returns the current mode as shown on screen, which is the value the slider callback passes
     * as mode.
     */
    public String getTitle() {
        return title.getText().toString();
    }

    private void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void onHeightMeasured(int height) {
        // The height is dropped when no listener has been set yet.
        if (listener != null) {
            listener.onSliderPanelMeasured(height);
        }
    }

    /**
     * Returns this so that creating the fragment and wiring the listener can be chained.
     */
    public AdjustFragment2 setListener(AdjustListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AdjustListener {
        void onSliderPanelMeasured(int height);
        void onAdjustValue(String mode, int value);
    }
}
