/*
 * Reuses AssetImageAdapter2's square asset image cells for stickers and turns each tap into an
 * OnProgressListener call with the tapped position.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.listener.OnItemSelectedListener;
import app.listener.OnProgressListener;

/**
 * The sticker fragments' grid: a tap hands its position to onProgress.
 */
public class StickerAdapter extends AssetImageAdapter2 {

    public StickerAdapter(Context context, ArrayList<String> assetPaths, final OnProgressListener listener) {
        // The wrapper adapts the listener type; the position passes through unchanged.
        super(context, assetPaths, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                listener.onProgress(pos);
            }
        });
    }
}
