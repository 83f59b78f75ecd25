/*
 * Adds nothing to EmojiPagerAdapter: fragments and titles are paged by the same index, with only
 * the current page resumed.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * The sticker pager pages its fragments as the overlay pager does.
 */
public class StickerPagerAdapter extends EmojiPagerAdapter {

    public StickerPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fragmentManager, fragments, titles);
    }
}
