/*
 * A single static wrapper that loads a typeface from the app's assets by its relative path.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {

    /**
     * path is relative to the assets root, e.g. "fonts/avenirLTStd-Light.ttf".
     */
    public static Typeface loadTypeface(AssetManager assets, String path) {
        return Typeface.createFromAsset(assets, path);
    }
}
