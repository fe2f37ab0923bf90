/*
 * Runs subclass setup in a fixed order from onCreate: initViews, then setupListeners, then
 * initData, so listeners and data can rely on views already found.
 */
package me.calsatec.photo.photoeditor.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupListeners();
        initData();
    }

    public abstract void initViews();

    public abstract void setupListeners();

    public abstract void initData();
}
