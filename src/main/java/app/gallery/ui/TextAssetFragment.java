/*
 * Shows the image files of the "text" assets folder as a six-column grid, and turns a chosen file
 * into a StickerView placed in SaveActivity's frame. onCreateView finds the RecyclerView, and
 * onViewCreated then calls loadAssetFolder to list the folder and attach an adapter that calls
 * back into onItemSelected. showImage decodes the file, gives the sticker a positive id and
 * records it in SaveActivity's static list, which it shares with TeadyAssetFragment.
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

import app.adapter.AssetImageAdapter2;

import app.listener.OnItemSelectedListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.SaveActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

public class TextAssetFragment extends Fragment implements OnItemSelectedListener {

    RecyclerView recyclerView;

    ArrayList<String> imagePaths;

    /**
     * Every sticker built here gets this listener, so one hide request hides controls across all
     * recorded stickers, including the teady ones.
     */
    private StickerUtil.ControlHideListener controlListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            hideAllControls();
        }
    };

    public TextAssetFragment() {
        // Required empty public constructor
    }

    private void loadAssetFolder(String folderPath) {
        imagePaths = new ArrayList<String>();
        imagePaths.clear();
        AssetManager assetManager = getActivity().getAssets();

        try {
            String[] files = assetManager.list(folderPath);
            if (files!=null)
                for (int i = 0; i < files.length; i++) {
                    // Entries look like text/b.png, relative to the assets root as open() expects;
                    // a failed listing is only printed and leaves an empty grid.
                    imagePaths.add(folderPath+"/"+files[i]);
                }

        } catch (IOException e) {
            e.printStackTrace();
        }


        LinearLayoutManager layoutManager =new LinearLayoutManager(getActivity()
                .getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),6));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Passing this as listener ties a chosen grid position to showImage through
        // onItemSelected.
        AssetImageAdapter2 stickerAdapter = new AssetImageAdapter2(getActivity(), imagePaths,this);
        stickerAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(stickerAdapter);
    }


    private void showImage(int filePosition){
        // The static stickerView now points to the new sticker; older ones remain in saveFrame and
        // are found again by id.
        SaveActivity.stickerView = new StickerView(getActivity(),controlListener);
        AssetManager assetManager = getActivity().getAssets();
        Bitmap bitmap = null;

        InputStream inputStream = null;
        try{
            // An unreadable asset is only logged; the sticker is still numbered and added, just
            // with no bitmap.
            inputStream = assetManager.open(imagePaths.get(filePosition));
            bitmap = BitmapFactory.decodeStream(inputStream);
            SaveActivity.stickerView.setImageBitmap(bitmap);
            inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // The id is stored so hideAllControls can look the sticker up again; the sign step turns,
        // say, -3 into -3 - (-6) = 3.
        SaveActivity.stickerViewId = new Random().nextInt();
        // flip a negative random id to positive
        if(SaveActivity.stickerViewId<0)
            SaveActivity.stickerViewId = SaveActivity.stickerViewId - (SaveActivity.stickerViewId) * 2;
        SaveActivity.stickerView.setId(SaveActivity.stickerViewId);
        SaveActivity.stickerViewIds.add(SaveActivity.stickerViewId);
        // The listener acts on the sticker that was tapped.
        SaveActivity.stickerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((StickerView) v).setControlItemsHidden(false);

            }
        });
        SaveActivity.saveFrame.addView(SaveActivity.stickerView);
    }

    private void hideAllControls(){
        for(int i=0;i<SaveActivity.stickerViewIds.size();i++){
            // A missing view returns null, which instanceof rejects along with any view that isn't
            // a StickerView.
            View child = SaveActivity.saveFrame.findViewById(SaveActivity.stickerViewIds.get(i));
            if(child instanceof StickerView){
                ((StickerView) child).setControlItemsHidden(true);
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(zenvitec.girlfriendphoto.girlsphoto.girlfriends.R.layout.frag_main1, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(zenvitec.girlfriendphoto.girlsphoto.girlfriends.R.id.overlistview);
        return rootView;
    }

    @Override
    public void onItemSelected(int position) {
        // position has to fall inside imagePaths, or get throws and nothing is added to the frame.
        showImage(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs recyclerView, which onCreateView sets before this runs.
        loadAssetFolder("text");
    }
}
