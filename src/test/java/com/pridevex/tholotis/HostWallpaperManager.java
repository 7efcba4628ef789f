package com.pridevex.tholotis;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The host's part of the wallpaper service: the launcher's desired wallpaper size and the
 * current wallpaper (the last bitmap set), which Robolectric's own shadow leaves at 0 and null.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {

    static final int desiredWidth = 360;
    static final int desiredHeight = 640;

    @Implementation
    protected int getDesiredMinimumWidth() {
        return desiredWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return desiredHeight;
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap current = getBitmap(WallpaperManager.FLAG_SYSTEM);
        return current == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), current);
    }
}
