/*
 * Builds a grid from the light asset folder and adds a sticker to SaveActivity's frame for each
 * tapped entry. After onCreateView finds the RecyclerView, onViewCreated lists the folder into
 * assetPaths and gives it to StickerAdapter with this fragment as callback. The adapter reports a
 * position through onProgress, and showSticker decodes that asset into a StickerView with a random
 * id, sign-flipped when negative, records the id in the shared list and adds the view. The hide
 * listener then uses the list to hide every recorded sticker's controls.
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
 * Grid of the files in the "light" asset folder; tapping one adds a new StickerView to
 * SaveActivity.saveFrame, whose static sticker state is shared with the other fragments.
 */
public class LightStickerFragment extends Fragment implements OnProgressListener {

    RecyclerView stickerList;
    /**
     * Listing-order asset paths; StickerAdapter gets this same list, so its positions index here.
     */
    ArrayList<String> assetPaths;
    /**
     * Passed to each new StickerView; firing it hides controls on all stickers in SaveActivity's
     * id list.
     */
    private StickerUtil.ControlHideListener hideListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            hideAllControls();
        }
    };


    public LightStickerFragment() {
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
                    // Joins folder and entry name, e.g. "light" and "x.png" give "light/x.png",
                    // ready for open.
                    assetPaths.add(path + "/" + assets[i]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(mLayoutManager);
        // Overrides the linear manager set just before it; items lay out six per row.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        stickerList.setItemAnimator(new DefaultItemAnimator());
        StickerAdapter adapter = new StickerAdapter(getActivity(), assetPaths, this);
        stickerList.setAdapter(adapter);

    }



    private void showSticker(int clickIndex) {

        // Replaces the static reference each time, so it tracks only the latest sticker.
        SaveActivity.stickerView = new StickerView(getActivity(), hideListener);

        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream = null;

        try {
            // When open throws, the error is logged and the view is still added below without an
            // image.
            inputStream = assetManager.open(String.valueOf(assetPaths.get(clickIndex)));
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            SaveActivity.stickerView.setImageBitmap(bitmap);
            inputStream.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        // random view id, flipped to positive
        SaveActivity.stickerViewId = new Random().nextInt();

        // Subtracting twice the negative value flips it: -5 minus -10 is 5.
        if (SaveActivity.stickerViewId < 0) {
            int negativeToShift = SaveActivity.stickerViewId;
            SaveActivity.stickerViewId -= (negativeToShift * 2);
        }

        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // Without this entry hideAllControls could not find the sticker by id.
        SaveActivity.stickerViewIds.add(Integer.valueOf(SaveActivity.stickerViewId));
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

            // Lookups that miss or return something other than a StickerView are skipped by
            // instanceof.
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
        // Waits until here since stickerList is only set during onCreateView.
        loadAssets("light");
    }


    @Override
    public void onProgress(int position) {

        showSticker(position);
    }


}
