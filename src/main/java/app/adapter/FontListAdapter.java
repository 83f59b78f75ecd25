/*
 * Feeds a list or grid widget with one TextView per font asset path, each showing the sample "Abc"
 * in that font. The item is the path itself and the id is the position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells that each show sample text in one font of the list of asset paths.
 */
public class FontListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> fontPaths;

    public FontListAdapter(Context context, ArrayList<String> fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getCount() {
        return fontPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return fontPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so every property is set again below; otherwise it
        // would keep the previous font's state.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setText("Abc");
        // The single-argument form of setTextSize takes scaled pixels, so 20 follows the user's
        // font size setting.
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The typeface is created from the assets on each call for the path at this position.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(position)));
        return textView;
    }
}
