/*
 * Reuses AssetImageAdapter2 and adapts an OnPageChangeListener to it, so tapping a cell reports
 * that cell's position as a page change.
 */
package editor.lib.core.common.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.adapter.AssetImageAdapter2;
import app.listener.OnItemSelectedListener;
import app.listener.OnPageChangeListener;

/**
 * BackgroundActivity's list of girl images: a tap hands its position to onPageChanged.
 */
public class AssetImageAdapter extends AssetImageAdapter2 {

    public AssetImageAdapter(Context context, ArrayList<String> assetPaths, final OnPageChangeListener listener) {
        super(context, assetPaths, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                // The position is the index into assetPaths, so the listener can look the image up
                // by it.
                listener.onPageChanged(pos);
            }
        });
    }
}
