/*
 * Displays the bitmap held in AppConstants.cachedBitmap and, when the share button is tapped,
 * offers the file at the chosen path to other apps through a chooser. The path is fixed once in
 * onCreate, and the click listener captures it.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;

/**
 * The end of both flows: shows the saved picture and shares the saved JPEG. EditingActivity passes
 * the file in the "path" extra; SaveActivity leaves it in AppConstants.savedImagePath.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
        String extraPath = getIntent().getStringExtra("path");
        // The intent extra wins, and the static path is only the fallback; it is read once here,
        // so a later change to it does not reach this screen.
        final String path = extraPath != null ? extraPath : AppConstants.savedImagePath;
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(AppConstants.cachedBitmap);
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
                // FileProvider turns the file into a content uri under the authority "package name
                // + .provider", which has to match a provider the app declares; getUriForFile
                // throws for a file outside that provider's configured paths.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(path)));
                // Without this flag the receiving app could not open the content uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }
}
