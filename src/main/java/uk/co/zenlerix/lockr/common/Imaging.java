package uk.co.zenlerix.lockr.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;


import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Image helpers for wallet icons: icons are read as blobs from the Icons table, thumbnails are
 * cached as JPEG files named "<id>.jpg" in the app cache directory.
 */
public class Imaging {
    private final static String TAG = "Imaging";

    public void setImageBackground(ImageView iv, String id) {
        // The root uid has no icon, so the view is left unchanged.
        if (id.equals(UidHelper.getRoot.toString()))
            return;
        
        try {
            Bitmap bm = DecryptImage(Wallet.Current(), id);
            // Decodes the full image once, writes its 160x120 thumbnail to the cache, then shows
            // the full image.
            createCachedThumbnail(bm, id, false);
            setImage(iv, bm);
        }
        catch (Exception e) {
            // Any failure is reported and the view gets the error placeholder, so the caller never
            // sees an exception.
            e.printStackTrace();
            setImage(iv, getErrorImage());
        }
    }

    /**
     * Returns the error placeholder when no row matches, the blob is null or decoding throws; it
     * never returns null for those cases.
     */
    public Bitmap DecryptImage(Wallet w, String id) {
        byte[] bImg = null;
        Cursor c = null;
        try {
            c = w.getData().getCursor("SELECT Icon,Enc FROM Icons WHERE Uid=?", new String[] { id });
            if (c.moveToFirst()) {
                bImg = c.getBlob(0);
                if (c.getInt(1) == 1)
                    bImg = w.getEnc().decrypt(bImg);
            }
            
            // The cursor is closed before any return below; an exception thrown before this point
            // closes it in the catch.
            if (!c.isClosed())
                c.close();
            
            if (bImg == null)
                return getErrorImage();
            
            return BitmapFactory.decodeByteArray(bImg, 0, bImg.length);
        }
        catch (Exception e) {
            if (c != null && !c.isClosed())
                c.close();
            return getErrorImage();
        }
    }

    /**
     * Returns null when no cached file exists, which tells the caller to rebuild the thumbnail.
     */
    private Bitmap getCachedThumbnail(String id) {
        File f = new File(ZenlerixApp.getInstance().getCacheDir(), id + ".jpg");

        if (f.exists())
            return BitmapFactory.decodeFile(f.getAbsolutePath());

        return null;
    }

    public void setThumbnailBackground(ImageView iv, String id, boolean useThumb) {
        if (id.equals(UidHelper.getRoot.toString()))
            return;

        Bitmap thumb = null;
        // With useThumb false the cache is bypassed and rebuilt from the decrypted image.
        if (useThumb)
            thumb = getCachedThumbnail(id);
        
        try {
            if (thumb == null) {
                Log.v(TAG, "Image Not cached");
                // extractThumbnail scales and centre-crops to exactly 160x120.
                thumb = ThumbnailUtils.extractThumbnail(DecryptImage(Wallet.Current(), id), 160, 120);
                // Passes true because the bitmap is already thumbnail-sized, so it is not cropped
                // twice.
                createCachedThumbnail(thumb, id, true);
            }
            else
                Log.v(TAG, "Image WAS cached");
        }
        catch (Exception e) {
            e.printStackTrace();
            thumb = getErrorImage();
        }
        
        setImage(iv, thumb);
    }

    public void DeleteThumbnail(String id) {
        File f = new File(ZenlerixApp.getInstance().getCacheDir(), id + ".jpg");
        if (f.exists())
            f.delete();
    }

    /**
     * With isThumbnail false the bitmap is cropped to 160x120 first. Any existing file for the id
     * is replaced. On a write failure the error placeholder is returned instead of the thumbnail.
     */
    public static Bitmap createCachedThumbnail(Bitmap b, String id, boolean isThumbnail) {       
        if (!isThumbnail)
            b = ThumbnailUtils.extractThumbnail(b, 160, 120);
        
        File f = new File(ZenlerixApp.getInstance().getCacheDir(), id + ".jpg");
        if (f.exists())
            f.delete();
        
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                // JPEG at quality 100, so the cache drops any alpha channel.
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            b = getErrorImage();
        }
        
        return b;
    }

    private static Bitmap getErrorImage() {
        Drawable d = ContextCompat.getDrawable(ZenlerixApp.getInstance(), R.drawable.placeholdererror);
        return ((BitmapDrawable)d).getBitmap();
    }

    public void setImage(ImageView iv, Bitmap b) {
        try {
            Drawable d1;
            // When the view already shows a transition, the new one starts from that transition's
            // end layer, so repeated updates chain without nesting transitions.
            TransitionDrawable td = (iv.getDrawable() instanceof TransitionDrawable) ? (TransitionDrawable)iv.getDrawable()
                    : null;
            if (td != null)
                d1 = td.getDrawable(1);
            else
                d1 = iv.getDrawable();
            
            Drawable d2 = new BitmapDrawable(iv.getResources(), b);
            
            iv.setImageDrawable(Utils.getTransitionDrawable(d1, d2));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap drawableToBitmap(Drawable d) {
        
        // A BitmapDrawable with a bitmap is returned as-is, without copying.
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable)d;
            if (bd.getBitmap() != null)
                return bd.getBitmap();
        }
        
        Bitmap b;
        // Drawables with no intrinsic size, such as plain colours, are rendered into a 1x1 bitmap.
        if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
            b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else
            b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);
        return b;
    }

    /**
     * Builds a square 144dp bitmap: background full size, font inset 80dp from top and left, lockr
     * inset 80dp from top and right. At density 2.0, wh = 288 px and padding = 160 px, so each
     * overlay gets a 128 px square.
     */
    public static Drawable getOverlaidImage(Drawable bg, Drawable lockr, Drawable font) {

        float scale = ZenlerixApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the dp value to the nearest pixel instead of
        // truncating.
        int padding = (int)(80 * scale + 0.5f);
        int wh = (int)(144 * scale + 0.5f);
        
        LayerDrawable ld = new LayerDrawable(new Drawable[] { bg, font, lockr });
        ld.setLayerInset(1, padding, padding, 0, 0);
        ld.setLayerInset(2, 0, padding, padding, 0);
        
        Bitmap b = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        ld.setBounds(0, 0, wh, wh);
        ld.draw(c);
        
        return new BitmapDrawable(ZenlerixApp.getInstance().getResources(), b);
    }

    /**
     * Same layout as above, without the font layer.
     */
    public static Drawable getOverlaidImage(Drawable bg, Drawable lockr) {

        float scale = ZenlerixApp.getInstance().getResources().getDisplayMetrics().density;
        int padding = (int)(80 * scale + 0.5f);
        int wh = (int)(144 * scale + 0.5f);
        
        LayerDrawable ld = new LayerDrawable(new Drawable[] { bg, lockr });
        ld.setLayerInset(1, 0, padding, padding, 0);
        
        Bitmap b = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        ld.setBounds(0, 0, wh, wh);
        ld.draw(c);
        
        return new BitmapDrawable(ZenlerixApp.getInstance().getResources(), b);
    }

    /**
     * Deletes every .jpg in the cache directory, which is all cached thumbnails.
     */
    public static void ClearCache() {
        File f = ZenlerixApp.getInstance().getCacheDir();
        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File p) {
                return p.isFile() && p.getName().toLowerCase().endsWith(".jpg");
            }
        });
        // listFiles returns null if the directory cannot be read, which would throw here.
        for (File file : files)
            file.delete();
    }

    public static Drawable getBlurredDrawable(Context context, Drawable inputDrawable, int blurpercent) {

        Bitmap inputBitmap = drawableToBitmap(inputDrawable);

        // Map the input to ARGB_8888 before blurring.
        try {
            // On failure the original bitmap is kept and the blur still runs on it.
            inputBitmap = RGB565toARGB888(inputBitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        
        RenderScript rs = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        // ScriptIntrinsicBlur only accepts a radius in the range (0, 25]; values outside it throw.
        theIntrinsic.setRadius(blurpercent);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Destroying the context frees the allocations; outputBitmap already holds the copied
        // result.
        rs.destroy();
        
        return new BitmapDrawable(context.getResources(), outputBitmap);
    }

    /**
     * Copies pixels through int ARGB values into a new ARGB_8888 bitmap, whatever the source
     * config. This matches the U8_4 element the blur expects.
     */
    private static Bitmap RGB565toARGB888(Bitmap img) {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];
        
        // Get the pixels. Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        
        // Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

}
