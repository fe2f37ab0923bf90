package me.calsatec.photo.photoeditor;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Reports an OpenGL ES 2.0 device, so GPUImage's supportsOpenGLES2() check passes. */
@Implements(ActivityManager.class)
public class ShadowActivityManagerGles2 extends ShadowActivityManager {
    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        return ci;
    }
}
