package uk.co.zenlerix.lockr.app.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Full-screen view of a picture field. The picture is decrypted from the open wallet's Icons
 * table; a tap closes the viewer. It is a TimeOutActivity, so leaving the app from here still
 * locks the wallet.
 */
public class ActivityViewImage extends TimeOutActivity {

    private static final String EXTRA_IMAGE_ID = "imageId";

    public static void Launch(Activity activity, UUID imageId) {
        Intent in = new Intent(activity, ActivityViewImage.class);
        in.putExtra(EXTRA_IMAGE_ID, imageId);
        activity.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_image);

        if (Wallet.Current() == null) {
            Utils.Logout(this, 0);
            return;
        }

        UUID imageId = (UUID) getIntent().getSerializableExtra(EXTRA_IMAGE_ID);
        if (imageId == null) {
            finish();
            return;
        }

        ImageView image = findViewById(R.id.image);
        Bitmap bm = ZenlerixApp.getImager().DecryptImage(Wallet.Current(), imageId.toString());
        image.setImageBitmap(bm);

        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
