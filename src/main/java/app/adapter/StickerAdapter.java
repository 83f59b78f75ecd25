package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.listener.OnProgressListener;

/**
 * The sticker fragments' grid: a tap hands its position to onProgress.
 */
public class StickerAdapter extends AssetImageAdapter2 {

    public StickerAdapter(Context context, ArrayList<String> assetPaths, OnProgressListener listener) {
        super(context, assetPaths, listener::onProgress);
    }
}
