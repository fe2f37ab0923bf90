/*
 * Base for the editor panels: on attach it keeps the host as a FragmentActivity, from which
 * subclasses read strings, colors and layouts.
 */
package me.calsatec.photo.photoeditor.panel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    protected FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException here.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
