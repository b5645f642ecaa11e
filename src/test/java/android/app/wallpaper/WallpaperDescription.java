// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its signatures; SDK 35
// lacks it, so WallpaperManager failed to initialise (NoClassDefFoundError). Empty, never used.
package android.app.wallpaper;

public final class WallpaperDescription {
}
