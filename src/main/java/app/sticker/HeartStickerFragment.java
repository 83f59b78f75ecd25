/*
 * Reads the file names of one asset folder into a six-column grid, and when the grid reports a
 * position through onProgress, decodes that asset into a new StickerView attached to
 * SaveActivity.saveFrame. Each sticker is given a random non-negative id, appended to the static
 * SaveActivity.stickerViewIds list shared with any other code that uses it. The hide listener
 * walks the list to hide the controls on all placed stickers, and tapping a sticker shows its
 * controls again. onCreateView binds stickerList, which must happen before onViewCreated loads the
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

public class HeartStickerFragment extends Fragment implements OnProgressListener {
    RecyclerView stickerList;
    ArrayList<String> stickerPaths;
    /**
     * Each StickerView made here gets this listener. When invoked, it hides the controls of all
     * recorded stickers rather than only the caller's.
     */
    private ControlHideListener hideListener = new ControlHideListener() {

        @Override
        public void onHideControls() {
            hideAllControls();


        }
    };

    /**
     * Fills stickerPaths with folder/name entries in AssetManager.list order. On an IOException
     * the list stays empty, but the grid and adapter are still created.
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
        // Replaces the linear manager assigned just before, giving a grid of six columns.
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
     * reassigned on every call, so it refers only to the latest sticker.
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
            // x minus 2x is -x, so -5 becomes 5.
            SaveActivity.stickerViewId = SaveActivity.stickerViewId - (SaveActivity.stickerViewId * 2);
        }
        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        // Recording the id here lets hideAllControls find this sticker in saveFrame later.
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
        // An id with no matching view left in saveFrame returns null from findViewById and fails
        // the instanceof check, so it is passed over.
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
        loadStickers("heart");
    }
}
