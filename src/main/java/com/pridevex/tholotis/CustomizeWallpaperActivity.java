package com.pridevex.tholotis;

import android.app.WallpaperManager;
import android.os.Bundle;

import com.pridevex.tholotis.utils.StaticResources;
import com.pridevex.tholotis.utils.Util;

/**
 * The customize screen fed with the current wallpaper instead of a picked image.
 */
public class CustomizeWallpaperActivity extends CustomizeImageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GetSelectedImage reads StaticResources.bitmap, so it is filled before the screen is set up.
        StaticResources.createBitmap(Util.drawableToBitmap(WallpaperManager.getInstance(this).getDrawable()));
        super.onCreate(savedInstanceState);
    }
}
