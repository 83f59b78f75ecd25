/*
 * Presents the rainbows asset folder as a grid and turns each tapped entry into a sticker on
 * SaveActivity's frame. onCreateView finds the list, onViewCreated loads the folder's paths and
 * binds them through StickerAdapter, and onProgress forwards the tapped position to showSticker.
 * There the asset is decoded into a new StickerView with a random id, sign-flipped when negative,
 * which is stored in the shared id list before the view joins the frame. hideAllControls walks
 * that list whenever a sticker signals through the hide listener.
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
 * Lists the "rainbows" asset folder in a six-column grid. Each tap adds a StickerView to
 * SaveActivity.saveFrame through SaveActivity's static fields, which are shared with the
 * other fragments.
 */
public class RainbowStickerFragment extends Fragment implements OnProgressListener {

    RecyclerView stickerList;

    /**
     * Same list the adapter displays, so a tapped position is a valid index here.
     */
    ArrayList<String> assetPaths;
    /**
     * Every StickerView built here receives this; on callback, all recorded stickers hide their
     * controls.
     */
    private StickerUtil.ControlHideListener hideListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            hideAllControls();
        }
    };


    public RainbowStickerFragment() {
    }


    private void loadAssets(String path) {

        assetPaths = new ArrayList<>();
        assetPaths.clear();

        String[] assets = null;
        AssetManager mgr = getActivity().getAssets();


        try {
            // A failed listing is only logged, so the grid shows no items.
            assets = mgr.list(path);
            if (assets != null) {
                for (int i = 0; i < assets.length; i++) {
                    assetPaths.add(path + "/" + assets[i]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(mLayoutManager);
        // The grid manager set last is the one used, six columns wide.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        stickerList.setItemAnimator(new DefaultItemAnimator());
        StickerAdapter adapter = new StickerAdapter(getActivity(), assetPaths, this);
        stickerList.setAdapter(adapter);

    }


    private void showSticker(int clickIndex) {


        // The static field now refers to this sticker, replacing whichever was added before.
        SaveActivity.stickerView = new StickerView(getActivity(), hideListener);

        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream = null;

        try {
            // If open fails the sticker still goes on the frame, just with no bitmap set.
            inputStream = assetManager.open(String.valueOf(assetPaths.get(clickIndex)));

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            SaveActivity.stickerView.setImageBitmap(bitmap);
            inputStream.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        // random view id, flipped to positive
        SaveActivity.stickerViewId = new Random().nextInt();

        // Example: a draw of -30 becomes -30 - (-60) = 30.
        if (SaveActivity.stickerViewId < 0) {
            int negativeToShift = SaveActivity.stickerViewId;
            SaveActivity.stickerViewId -= (negativeToShift * 2);
        }

        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // The id list is how hideAllControls finds stickers later, across fragments.
        SaveActivity.stickerViewIds.add(Integer.valueOf(SaveActivity.stickerViewId));
        // A tap shows this sticker's controls again.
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

            // Ids without a StickerView in saveFrame fail instanceof and are passed over.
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
        // Needs stickerList, which onCreateView sets, so loading happens here.
        loadAssets("rainbows");
    }

    @Override
    public void onProgress(int position) {

        // The position indexes assetPaths directly.
        showSticker(position);

    }


}
