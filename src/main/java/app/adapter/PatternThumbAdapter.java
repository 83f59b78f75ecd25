/*
 * Feeds a grid with one square ImageView per drawable resource id. getItem returns the id boxed as
 * an Integer, and getItemId returns the position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells that each show one pattern thumbnail.
 */
public class PatternThumbAdapter extends BaseAdapter {
    private final Context context;
    private final int[] thumbIds;

    public PatternThumbAdapter(Context context, int[] thumbIds) {
        this.context = context;
        this.thumbIds = thumbIds;
    }

    @Override
    public int getCount() {
        return thumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // 48 dp in pixels, so each cell is square, for example 144 px at density 3.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        // AbsListView.LayoutParams are the kind a list or grid parent expects on its children.
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // CENTER_CROP fills the square and cuts off the overflow of thumbnails that are not
        // square.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(thumbIds[position]);
        return imageView;
    }
}
