package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.listener.OnItemTapListener;

/**
 * The frame thumbnails of SaveActivity: a tap hands its position to onItemTap.
 */
public class ThumbnailAdapter extends AssetImageAdapter2 {

    public ThumbnailAdapter(Context context, ArrayList<String> assetPaths, OnItemTapListener listener) {
        super(context, assetPaths, listener::onItemTap);
    }
}
