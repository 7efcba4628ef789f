package android.app.wallpaper;

/** Empty: Robolectric's wallpaper shadow names this SDK 36 class, which android-all 35 lacks. */
public class WallpaperDescription {
}
