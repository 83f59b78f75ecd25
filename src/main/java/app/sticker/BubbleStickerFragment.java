/*
 * Lists every file in one asset folder as a six-column sticker grid. When the grid reports a
 * position through onProgress, that asset is decoded into a new StickerView placed on
 * SaveActivity.saveFrame. Each sticker gets a random non-negative id, recorded in the static
 * SaveActivity.stickerViewIds list that is shared with any other code using it. The hide listener
 * walks that list to hide the controls on all placed stickers, and tapping a sticker shows its own
 * controls again. onCreateView must bind stickerList before onViewCreated loads the folder.
 */
package app.sticker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StickerAdapter;

import app.listener.OnProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.SaveActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil.ControlHideListener;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

public class BubbleStickerFragment  extends Fragment implements OnProgressListener {
    RecyclerView stickerList;
    ArrayList<String> stickerPaths;
    /**
     * Given to each StickerView created here. When invoked, it hides the controls of every
     * recorded sticker, not just the one that raised it.
     */
    private ControlHideListener hideListener = new ControlHideListener() {

        @Override
        public void onHideControls() {
            hideAllControls();


        }
    };

    /**
     * Builds stickerPaths as folder/name entries in the order AssetManager.list returns them. An
     * IOException leaves the list empty, and the grid is still set up with no items.
     */
    private void loadStickers(String path) {
        stickerPaths = new ArrayList<>();
        stickerPaths.clear();

        AssetManager assetManager = getActivity().getAssets();
        try {
            String[] files = assetManager.list(path);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    stickerPaths.add(path + "/" + files[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);


        stickerList.setLayoutManager(layoutManager);
        // This grid manager replaces the linear one set just above, so stickers show six per row.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        stickerList.setItemAnimator(new DefaultItemAnimator());

        StickerAdapter adapter = new StickerAdapter(getActivity(), stickerPaths, this);
        stickerList.setAdapter(adapter);
    }

    @Override
    public void onProgress(int progress) {
        showSticker(progress);


    }

    /**
     * pos must be a valid index into stickerPaths. The static SaveActivity.stickerView is
     * overwritten on every call, so it only ever refers to the newest sticker.
     */
    private void showSticker(int pos) {

        SaveActivity.stickerView = new StickerView(getActivity(), hideListener);

        AssetManager assetManager = this.getActivity().getAssets();


        try {
            InputStream stream = assetManager.open(stickerPaths.get(pos) + "");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            SaveActivity.stickerView.setImageBitmap(bitmap);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // random view id, made non-negative
        SaveActivity.stickerViewId = new Random().nextInt();
        if (SaveActivity.stickerViewId < 0) {
            // x - 2x equals -x, so -7 becomes 7.
            SaveActivity.stickerViewId = SaveActivity.stickerViewId - (SaveActivity.stickerViewId * 2);
        }
        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // Recording the id is what lets hideAllControls find this sticker again through saveFrame.
        SaveActivity.stickerViewIds.add(Integer.valueOf(SaveActivity.stickerViewId));
        SaveActivity.stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StickerView) view).setControlItemsHidden(false);
            }
        });
        SaveActivity.saveFrame.addView(SaveActivity.stickerView);
    }

    private void hideAllControls() {
        int i = 0;
        // An id whose view is no longer in saveFrame gives null, which fails the instanceof check,
        // so it is skipped.
        while (i < SaveActivity.stickerViewIds.size()) {
            View view = SaveActivity.saveFrame.findViewById(SaveActivity.stickerViewIds.get(i).intValue());
            if (view instanceof StickerView) {
                StickerView sticker = (StickerView) view;
                sticker.setControlItemsHidden(true);
            }
            i++;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main, container, false);
        stickerList = view.findViewById(R.id.stickerlistview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStickers("bubbles");
    }
}
