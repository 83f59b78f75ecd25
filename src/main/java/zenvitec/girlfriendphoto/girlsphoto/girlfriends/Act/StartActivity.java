/*
 * Entry screen with two buttons that both open the system image picker; the request code records
 * which button was pressed. When a picture comes back, it is decoded down-sampled to about the
 * screen width and stored in AppConstants.cachedBitmap. Then CropActivity or EditingActivity is
 * started, chosen by that request code.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.ImageUtils;

/**
 * The launcher: picks a photo from the gallery and opens it in the cut-out flow (CropActivity) or
 * in the editor (EditingActivity), both of which read it from AppConstants.cachedBitmap.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; in onActivityResult any code other than CUT_OUT
     * opens the editor.
     */
    private static final int CUT_OUT = 1;
    private static final int EDIT = 2;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_cutout).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The request code tells the result which screen to open.
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Any clicked view other than btn_cutout maps to EDIT.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), view.getId() == R.id.btn_cutout ? CUT_OUT : EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without an intent leaves this screen as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The screen width is passed for both sides. On a 1080 px wide screen, a 4000x3000 photo
        // gets sample size 2 and decodes to 2000x1500, because halving again would give 1000,
        // below 1080.
        Bitmap bitmap = ImageUtils.decodeUri(data.getData(), this, getResources().getDisplayMetrics().widthPixels);
        if (bitmap == null) {
            Toast.makeText(this, R.string.import_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap is stored before starting the next screen, which is where that screen reads
        // it from.
        AppConstants.cachedBitmap = bitmap;
        startActivity(new Intent(this, requestCode == CUT_OUT ? CropActivity.class : EditingActivity.class));
    }
}
