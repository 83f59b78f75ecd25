/*
 * Shows frame thumbnails from asset paths in AssetImageAdapter2's square cells and forwards each
 * tapped position to an OnItemTapListener.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.listener.OnItemSelectedListener;
import app.listener.OnItemTapListener;

/**
 * The frame thumbnails of SaveActivity: a tap hands its position to onItemTap.
 */
public class ThumbnailAdapter extends AssetImageAdapter2 {

    public ThumbnailAdapter(Context context, ArrayList<String> assetPaths, final OnItemTapListener listener) {
        // The anonymous wrapper only adapts the listener type; the position is passed on as
        // received.
        super(context, assetPaths, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                listener.onItemTap(pos);
            }
        });
    }
}
