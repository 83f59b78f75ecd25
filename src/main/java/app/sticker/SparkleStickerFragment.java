/*
 * Loads the sparkles asset folder into a grid and adds a sticker to SaveActivity's frame each time
 * an entry is tapped. The RecyclerView is found in onCreateView; onViewCreated then fills
 * assetPaths and binds it through StickerAdapter, whose onProgress callback passes the tapped
 * position to showSticker. showSticker decodes the asset, creates a StickerView with a random id
 * negated if negative, adds the id to the shared list and attaches the view. The hide listener
 * relies on that list to reach every sticker.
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

import app.listener.OnProgressListener;
import app.adapter.StickerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.SaveActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

/**
 * Six-column grid over the "sparkles" asset folder; a tap adds a StickerView to
 * SaveActivity.saveFrame. Sticker state is static in SaveActivity and shared with the other
 * fragments.
 */
public class SparkleStickerFragment extends Fragment implements OnProgressListener {

    RecyclerView stickerList;

    /**
     * Folder-prefixed paths; StickerAdapter shows this same list, so positions index it.
     */
    ArrayList<String> assetPaths;
    /**
     * Installed on each StickerView made here; its callback hides the controls of every sticker
     * whose id is recorded.
     */
    private StickerUtil.ControlHideListener hideListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            hideAllControls();
        }
    };


    public SparkleStickerFragment() {
    }


    private void loadAssets(String path) {

        assetPaths = new ArrayList<>();
        assetPaths.clear();

        String[] assets = null;
        AssetManager mgr = getActivity().getAssets();


        try {
            assets = mgr.list(path);
            if (assets != null) {
                for (int i = 0; i < assets.length; i++) {
                    // For example, "sparkles" with entry "x.png" yields "sparkles/x.png", which
                    // open accepts as is.
                    assetPaths.add(path + "/" + assets[i]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(mLayoutManager);
        // Supersedes the linear manager from the line above.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        stickerList.setItemAnimator(new DefaultItemAnimator());
        StickerAdapter adapter = new StickerAdapter(getActivity(), assetPaths, this);
        stickerList.setAdapter(adapter);

    }


    private void showSticker(int clickIndex) {


        // Made before reading the asset, so it is added even if reading fails.
        SaveActivity.stickerView = new StickerView(getActivity(), hideListener);

        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream = null;

        try {
            // An IOException here is logged; the remaining steps still run and the sticker is
            // added without an image.
            inputStream = assetManager.open(String.valueOf(assetPaths.get(clickIndex)));

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            SaveActivity.stickerView.setImageBitmap(bitmap);
            inputStream.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        // random view id, flipped to positive
        SaveActivity.stickerViewId = new Random().nextInt();
        // Flip by subtracting twice: -9 minus -18 leaves 9.
        if (SaveActivity.stickerViewId < 0) {
            int negativeToShift = SaveActivity.stickerViewId;
            SaveActivity.stickerViewId -= (negativeToShift * 2);
        }

        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // hideAllControls finds stickers only through this list.
        SaveActivity.stickerViewIds.add(Integer.valueOf(SaveActivity.stickerViewId));
        // Tapping a sticker brings back its own controls.
        SaveActivity.stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });

        SaveActivity.saveFrame.addView(SaveActivity.stickerView);


    }


    private void hideAllControls() {

        for (int i=0;i < SaveActivity.stickerViewIds.size();i++) {

            // Ids with no StickerView in saveFrame are skipped by instanceof.
            View view = SaveActivity.saveFrame.findViewById(SaveActivity.stickerViewIds.get(i).intValue());
            if (view instanceof StickerView) {
                ((StickerView) view).setControlItemsHidden(true);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_main, container, false);

        stickerList =(RecyclerView) root.findViewById(R.id.stickerlistview);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because stickerList is assigned in onCreateView.
        loadAssets("sparkles");

    }

    @Override
    public void onProgress(int position) {

        // The tapped position is used directly as an index into assetPaths.
        showSticker(position);

    }

}
