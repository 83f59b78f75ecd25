/*
 * Shows the files of one asset folder in a six-column grid, and when the grid reports a position
 * through onProgress, decodes that asset into a new StickerView added to SaveActivity.saveFrame.
 * Every sticker receives a random non-negative id, stored in the static
 * SaveActivity.stickerViewIds list shared with any other code using it. The hide listener goes
 * through that list to hide controls on all placed stickers, while a tap on a sticker reveals its
 * own controls. stickerList is bound in onCreateView and must exist before onViewCreated loads the
 * folder.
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

public class ButterflyStickerFragment extends Fragment implements OnProgressListener {
    RecyclerView stickerList;
    ArrayList<String> stickerPaths;
    /**
     * Handed to each StickerView created below. When invoked, it hides the controls on every
     * recorded sticker, not only the one that triggered it.
     */
    private ControlHideListener hideListener = new ControlHideListener() {


        @Override
        public void onHideControls() {
            hideAllControls();


        }
    };



    /**
     * Each entry is the folder name, a slash and the file name, in the order AssetManager.list
     * gives them. If listing throws an IOException, the list stays empty and the grid is built
     * without items.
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
        // Overrides the linear manager set on the previous line, so the items are laid out six per
        // row.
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
     * pos has to index an existing entry of stickerPaths. SaveActivity.stickerView is a static
     * field replaced on each call, so it only points at the most recent sticker.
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
            // Subtracting twice the value negates it, so -12 becomes 12.
            SaveActivity.stickerViewId = SaveActivity.stickerViewId - (SaveActivity.stickerViewId * 2);
        }
        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // Keeping the id in this list is how hideAllControls later finds the sticker inside
        // saveFrame.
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
        // When a recorded id no longer matches a view in saveFrame, findViewById returns null,
        // which fails the instanceof test, so that id is skipped.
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
        loadStickers("butterfly");
    }
}
