/*
 * Shows a list of asset image paths as fixed-size square image cells and reports taps by position.
 * Each cell is an ImageView built in code. Binding opens the asset at that position, decodes it,
 * and installs a click listener that passes the holder's position to the OnItemSelectedListener.
 * Subclasses only wrap their own listener types into that one.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.listener.OnItemSelectedListener;

/**
 * One square cell per asset image path; a tap hands the cell's position to the listener.
 */
public class AssetImageAdapter2 extends RecyclerView.Adapter<AssetImageAdapter2.ImageViewHolder> {
    private final Context context;
    private final ArrayList<String> assetPaths;
    private final OnItemSelectedListener listener;

    public AssetImageAdapter2(Context context, ArrayList<String> assetPaths, OnItemSelectedListener listener) {
        this.context = context;
        this.assetPaths = assetPaths;
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // 56 dp converted to pixels; at density 2 the cell is 112 px square and the padding is 14
        // px on each side.
        int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // The path is relative to the assets root; try-with-resources closes the stream even when
        // decoding throws.
        try (InputStream input = context.getAssets().open(assetPaths.get(position))) {
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // the index stays right after items move; it is -1 (NO_POSITION) while the holder
                // is detached.
                listener.onItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return assetPaths.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
