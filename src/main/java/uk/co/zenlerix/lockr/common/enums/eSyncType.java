package uk.co.zenlerix.lockr.common.enums;

import android.support.annotation.DrawableRes;

import uk.co.zenlerix.lockr.R;

/**
 * Ids start at 1, so 0 never maps to a sync target.
 */
public enum eSyncType {
    Dropbox(1, R.drawable.icv_dropbox),
    GoogleDrive(2, R.drawable.icv_googledrive),
    OneDrive(3, R.drawable.icv_onedrive),
    DeviceStorage(4, R.drawable.icv_android),
    ;

    private int _id;
    private int _img;

    eSyncType(int id, @DrawableRes int img) {
        _id = id;
        _img = img;
    }

    public int getId(){ return _id; }
    public int getImg(){ return _img; }

    /**
     * Returns null when no target has the given id.
     */
    public static eSyncType fromInt(int index){
        for(eSyncType i : eSyncType.values()){
            if(i._id == index)
                return i;
        }
        return null;
    }
}
