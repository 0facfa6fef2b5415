package uk.co.zenlerix.lockr.common.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.Utils;

/**
 * Fits a picked picture to a size. ShowPicker opens the system picker (request 8192); the caller
 * hands that result to HandleResult, which starts this activity (request 8193) with the picked
 * Uri, the size and the square flag. Here the picture is scaled to fit the size, or centre-cropped
 * to a square and scaled to it, and shown; OK writes it to a file in the cache and returns
 * RESULT_OK with its Uri as the Parcelable extra "Uri".
 */
public class CropActivity extends TimeOutActivity {

    public static final int PICK_REQUEST = 8192;
    public static final int CROP_REQUEST = 8193;

    static final String EXTRA_SOURCE = "Source";
    static final String EXTRA_WIDTH = "Width";
    static final String EXTRA_HEIGHT = "Height";
    static final String EXTRA_SQUARE = "Square";
    public static final String EXTRA_RESULT = "Uri";

    private static final String RESULT_FILE = "crop.png";

    private Bitmap result;

    /**
     * Throws ActivityNotFoundException when there is no picker.
     */
    public static void ShowPicker(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, PICK_REQUEST);
    }

    /**
     * Passes a successful pick on to the crop step; anything else is ignored.
     */
    public static void HandleResult(Fragment fragment, int requestCode, int resultCode, Intent data, int width, int height, boolean square) {
        if (requestCode != PICK_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;

        Intent intent = new Intent(fragment.getContext(), CropActivity.class);
        intent.putExtra(EXTRA_SOURCE, data.getData());
        intent.putExtra(EXTRA_WIDTH, width);
        intent.putExtra(EXTRA_HEIGHT, height);
        intent.putExtra(EXTRA_SQUARE, square);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, CROP_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.crop_Title);
        setSupportActionBar(toolbar);

        ImageView preview = findViewById(R.id.preview);
        Button btnOK = findViewById(R.id.btnOK);
        Button btnCancel = findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Done();
            }
        });

        Intent in = getIntent();
        Uri source = in.getParcelableExtra(EXTRA_SOURCE);
        int width = in.getIntExtra(EXTRA_WIDTH, 256);
        int height = in.getIntExtra(EXTRA_HEIGHT, 256);
        boolean square = in.getBooleanExtra(EXTRA_SQUARE, false);

        try {
            result = Crop(Load(source, width, height), width, height, square);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }

        if (result == null) {
            btnOK.setEnabled(false);
            Utils.SnackBar(this, R.string.crop_LoadError);
        } else {
            preview.setImageBitmap(result);
        }
    }

    private void Done() {
        File f = new File(getCacheDir(), RESULT_FILE);
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Utils.SnackBar(this, R.string.crop_SaveError);
            return;
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, Uri.fromFile(f));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes the picture, halving it while it stays at least twice the wanted size, so a camera
     * photo is not read at full size.
     */
    private Bitmap Load(Uri source, int width, int height) throws IOException {
        if (source == null)
            return null;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            if (in != null) in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;

        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height)
            sample *= 2;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * Square: the middle square of the picture scaled to width x height. Otherwise the whole
     * picture scaled down (never up) to fit inside width x height, keeping its shape.
     */
    static Bitmap Crop(Bitmap src, int width, int height, boolean square) {
        if (src == null || width <= 0 || height <= 0)
            return src;

        int sw = src.getWidth();
        int sh = src.getHeight();
        Rect from;
        int outW;
        int outH;

        if (square) {
            int side = Math.min(sw, sh);
            int left = (sw - side) / 2;
            int top = (sh - side) / 2;
            from = new Rect(left, top, left + side, top + side);
            outW = width;
            outH = height;
        } else {
            from = new Rect(0, 0, sw, sh);
            float scale = Math.min(1f, Math.min((float) width / sw, (float) height / sh));
            outW = Math.max(1, Math.round(sw * scale));
            outH = Math.max(1, Math.round(sh * scale));
        }

        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(src, from, new Rect(0, 0, outW, outH), paint);
        return out;
    }
}
