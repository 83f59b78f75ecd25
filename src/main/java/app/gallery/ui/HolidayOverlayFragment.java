/*
 * Shows the files of the holiday asset folder as picks and, for each pick, adds a sticker to
 * SaveActivity's frame. onCreateView inflates the view, then onViewCreated lists the folder into
 * assetPaths and gives that list to the adapter with this fragment as listener. A reported
 * position goes to showItem, which decodes the file, assigns a random id with its sign flipped
 * when negative, records the id in the shared list and adds the view. The hide listener uses that
 * list to hide controls on all stickers.
 */
package app.gallery.ui;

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

import app.listener.OnItemSelectedListener;
import app.adapter.AssetImageAdapter2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.SaveActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

/**
 * Shows the "holiday" asset folder as a six-column grid; each selection adds a StickerView to
 * SaveActivity.saveFrame, using static fields shared with the other fragments.
 */
public class HolidayOverlayFragment extends Fragment implements OnItemSelectedListener {

    RecyclerView overlayList;

    /**
     * Asset paths in listing order, shared with the adapter so a grid position indexes this list.
     */
    ArrayList<String> assetPaths;
    /**
     * Passed into every StickerView created here; its callback hides the controls of all recorded
     * stickers.
     */
    private StickerUtil.ControlHideListener hideListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            hideAllControls();
        }
    };

    public HolidayOverlayFragment() {
    }

    private void loadAssets(String path) {

        assetPaths = new ArrayList<>();
        assetPaths.clear();

        String[] assets = null;
        AssetManager mgr = getActivity().getAssets();

        try {
            // A listing failure is caught and logged, leaving assetPaths empty and the grid blank.
            assets = mgr.list(path);
            if (assets != null) {
                for (int i = 0; i < assets.length; i++) {
                    // Builds a path open accepts directly: "holiday" plus "x.png" becomes
                    // "holiday/x.png".
                    assetPaths.add(path + "/" + assets[i]);
                }
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        overlayList.setLayoutManager(mLayoutManager);
        // The six-column grid takes over from the linear manager set on the previous line.
        overlayList.setLayoutManager(new GridLayoutManager(getContext(), 6));

        overlayList.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.Adapter<AssetImageAdapter2.ImageViewHolder> adapter = new AssetImageAdapter2(getActivity(), assetPaths, this);
        adapter.notifyDataSetChanged();
        overlayList.setAdapter(adapter);

    }

    private void showItem(int clickIndex) {

        // The shared static field is replaced on every pick and keeps only the newest sticker.
        SaveActivity.stickerView = new StickerView(getActivity(), hideListener);

        AssetManager assetManager = getActivity().getAssets();

        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(String.valueOf(assetPaths.get(clickIndex)));

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            SaveActivity.stickerView.setImageBitmap(bitmap);
            // An IOException from open skips decoding but not the steps below, so a sticker
            // without an image is still added.
            inputStream.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
//        SETTING STICKER ID
        SaveActivity.stickerViewId = new Random().nextInt();
        // Negating works by subtracting twice the value: -7 minus -14 leaves 7.
        if (SaveActivity.stickerViewId < 0) {
            int negativeToShift = SaveActivity.stickerViewId;
            SaveActivity.stickerViewId -= (negativeToShift * 2);
        }



        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // hideAllControls relies on this list to find the sticker again by id.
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

            // Views that left saveFrame or are not StickerViews fail the instanceof test and are
            // skipped.
            View view = SaveActivity.saveFrame.findViewById(SaveActivity.stickerViewIds.get(i).intValue());
            if (view instanceof StickerView) {
                ((StickerView) view).setControlItemsHidden(true);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_main1, container, false);

        overlayList =(RecyclerView) root.findViewById(R.id.overlistview);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAssets("holiday");
    }


    @Override
    public void onItemSelected(int position) {
        // The position comes from the adapter and indexes assetPaths as is.
        showItem(position);
    }

}
