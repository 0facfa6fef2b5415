package uk.co.zenlerix.lockr.common.enums;

import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.imaging.CustomIcon;

/**
 * Icon catalogue in picker order. Header rows share id 499 and a placeholder uid, and only divide
 * the list into sections.
 */
public enum eIcon {
    // Headers
    Header_Folders              (499, "99999999-0000-0000-0000-000000000000", R.string.Folders, false),
    Folder_Blue                 (0, "00000000-0065-4871-a8d9-26ffe4b8b34a", R.drawable.icv_folder_blue, true),
    Folder_Green                (204, "00000000-0065-4871-a8d9-26ffe4b8b34b", R.drawable.icv_folder_green, true),
    Folder_Red                  (205, "00000000-0065-4871-a8d9-26ffe4b8b34c", R.drawable.icv_folder_red, true),
    Folder_Yellow               (206, "00000000-0065-4871-a8d9-26ffe4b8b34d", R.drawable.icv_folder_yellow, true),

    Header_Blanks               (499, "99999999-0000-0000-0000-000000000000", R.string.Blanks, false),
    Blank                       (203, "00000000-0065-4871-a8d9-15c29b3c82be", R.drawable.empty, false),
    Blank_Blue                  (75, "00000000-0065-4871-a8d9-19b62df95abe", R.drawable.icv_blank_blue, true),
    Blank_Red                   (70, "00000000-0065-4871-a8d9-66684ff9e5a0", R.drawable.icv_blank_red, true),
    Blank_Green                 (105, "00000000-0065-4871-a8d9-28174ed359e7", R.drawable.icv_blank_green, true),
    Blank_Teal                  (106, "00000000-0065-4871-a8d9-2378c5aa0522", R.drawable.icv_blank_teal, true),
    Blank_Yellow                (107, "00000000-0065-4871-a8d9-8847a14425b4", R.drawable.icv_blank_yellow, true),

    Header_Finance              (499, "99999999-0000-0000-0000-000000000000", R.string.Finance, false),
    Mastercard                  (2, "00000000-0065-4871-a8d9-b957e1ffe640", R.drawable.icv_mastercard, true),
    Visa                        (3, "00000000-0065-4871-a8d9-1834ce45c079", R.drawable.icv_visa, true),
    Amex                        (4, "00000000-0065-4871-a8d9-b117e76b4180", R.drawable.icv_amex, true),
    PayPal                      (5, "00000000-0065-4871-a8d9-86be4870f168", R.drawable.icv_paypal, true),
    Pig                         (61, "00000000-0065-4871-a8d9-59b0062aa2c5", R.drawable.icv_pig, true),

    Header_Social               (499, "99999999-0000-0000-0000-000000000000", R.string.Social, false),
    Wordpress                   (125, "00000000-0065-4871-a8d9-9a79f06e9478", R.drawable.icv_wordpress, true),
    Pinterest                   (15, "00000000-0065-4871-a8d9-c8560c0ff515", R.drawable.icv_pinterest, true),
    Email                       (16, "00000000-0065-4871-a8d9-c028f72ca70d", R.drawable.icv_email, true),
    StumbleUpon                 (10, "00000000-0065-4871-a8d9-f5e4ef019dab", R.drawable.icv_stumbleupon, true),
    Youtube                     (11, "00000000-0065-4871-a8d9-e91acaf02c43", R.drawable.icv_youtube, true),
    Twitter                     (12, "00000000-0065-4871-a8d9-dedd7b67ac0b", R.drawable.icv_twitter, true),
    Blogger                     (13, "00000000-0065-4871-a8d9-d559cf4bbcf0", R.drawable.icv_blogger, true),
    LinkedIn                    (14, "00000000-0065-4871-a8d9-52e85c784dbe", R.drawable.icv_linkedin, true),
    Foursquare                  (31, "00000000-0065-4871-a8d9-435408451641", R.drawable.icv_foursquare, true),
    Instagram                   (32, "00000000-0065-4871-a8d9-ae2d061fe1ce", R.drawable.icv_instagram, true),
    MySpace                     (33, "00000000-0065-4871-a8d9-32dfea0931c2", R.drawable.icv_myspace, true),
    Flickr                      (35, "00000000-0065-4871-a8d9-606a83765baa", R.drawable.icv_flickr, true),
    Snapchat                    (40, "00000000-0065-4871-a8d9-9d856d9f163b", R.drawable.icv_snapchat, true),
    SoundCloud                  (46, "00000000-0065-4871-a8d9-d9cc5cc55167", R.drawable.icv_soundcloud, true),
    Tumblr                      (47, "00000000-0065-4871-a8d9-c3216b0b92f1", R.drawable.icv_tumblr, true),
    Dribble                     (52, "00000000-0065-4871-a8d9-d0870ea77672", R.drawable.icv_dribble, true),
    Viber                       (64, "00000000-0065-4871-a8d9-caf1b8ea8d77", R.drawable.icv_viber, true),
    Vimeo                       (65, "00000000-0065-4871-a8d9-3ee989836cfb", R.drawable.icv_vimeo, true),
    Vine                        (68, "00000000-0065-4871-a8d9-29f0bfa549e2", R.drawable.icv_vine, true),
    Whatsapp                    (69, "00000000-0065-4871-a8d9-56904e8090f9", R.drawable.icv_whatsapp, true),
    Yahoo                       (110, "00000000-0065-4871-a8d9-44b5dc163f99", R.drawable.icv_yahoo, true),
    Skype                       (117, "00000000-0065-4871-a8d9-353b25442717", R.drawable.icv_skype, true),
    Facebook                    (6, "00000000-0065-4871-a8d9-d608fe79e3db", R.drawable.icv_facebook, true),
    Gmail                       (8, "00000000-0065-4871-a8d9-7f9b8203ecac", R.drawable.icv_gmail, true),
    Reddit                      (9, "00000000-0065-4871-a8d9-d038564ba56b", R.drawable.icv_reddit, true),
    AOL                         (108, "00000000-0065-4871-a8d9-78428fe4f542", R.drawable.icv_aol, true),
    /**
     * Hangouts shares id 108 with AOL, so getUidFromIndex(108) always returns AOL's uid.
     */
    Hangouts                    (108, "00000000-0065-4871-a8d9-849f4a1e08ea", R.drawable.icv_hangouts, true),

    Header_Companies            (499, "99999999-0000-0000-0000-000000000000", R.string.Logos, false),
    Google                      (66, "00000000-0065-4871-a8d9-86355346d947", R.drawable.icv_google, true),
    Dropbox                     (67, "00000000-0065-4871-a8d9-4a6beb665a8c", R.drawable.icv_dropbox, true),
    GoogleDrive                 (200, "00000000-0065-4871-a8d9-ed20d18eeec6", R.drawable.icv_googledrive, true),
    OneDrive                    (201, "00000000-0065-4871-a8d9-3cc74f44439b", R.drawable.icv_onedrive, true),
    Android                     (202, "00000000-0065-4871-a8d9-287229cdbd2c", R.drawable.icv_android, true),
    Amazon                      (113, "00000000-0065-4871-a8d9-65175d1b8886", R.drawable.icv_amazon, true),
    Xbox                        (43, "00000000-0065-4871-a8d9-71c96757b85a", R.drawable.icv_xbox, true),
    Apple                       (22, "00000000-0065-4871-a8d9-10f4cf3f58cb", R.drawable.icv_apple, true),
    Github                      (121, "00000000-0065-4871-a8d9-eb1b09d03de8", R.drawable.icv_cat, true),
    Playstation                 (44, "00000000-0065-4871-a8d9-8acb7c55557b", R.drawable.icv_playstation, true),

    Header_Apps                 (499, "99999999-0000-0000-0000-000000000000", R.string.Applications, false),
    Chrome                      (55, "00000000-0065-4871-a8d9-fd20b367a8a6", R.drawable.icv_chrome, true),
    InternetExplorer            (53, "00000000-0065-4871-a8d9-99a9f1f0b131", R.drawable.icv_ie, true),
    Firefox                     (54, "00000000-0065-4871-a8d9-0537a4f9b3a3", R.drawable.icv_firefox, true),
    Safari                      (56, "00000000-0065-4871-a8d9-0b63d3346c4c", R.drawable.icv_safari, true),
    MSWord                      (57, "00000000-0065-4871-a8d9-001922df1d23", R.drawable.icv_microsoft_word, true),
    MSExcel                     (58, "00000000-0065-4871-a8d9-187e683beea8", R.drawable.icv_microsoft_excel, true),
    MSPowerpoint                (59, "00000000-0065-4871-a8d9-eee4e91aa1d4", R.drawable.icv_microsoft_powerpoint, true),
    MSOutlook                   (60, "00000000-0065-4871-a8d9-23e81424bcd7", R.drawable.icv_microsoft_outlook, true),
    WindowsStore                (63, "00000000-0065-4871-a8d9-1992a901242d", R.drawable.icv_windows_store, true),

    Header_Medical              (499, "99999999-0000-0000-0000-000000000000", R.string.Medical, false),
    Medical1                    (71, "00000000-0065-4871-a8d9-5549d6b460ba", R.drawable.icv_medical1, true),
    Medical2                    (72, "00000000-0065-4871-a8d9-f7b171bbe965", R.drawable.icv_medical2, true),
    Medical3                    (73, "00000000-0065-4871-a8d9-9bc0944ea473", R.drawable.icv_medical3, true),
    Medical4                    (74, "00000000-0065-4871-a8d9-a723118b0702", R.drawable.icv_medical4, true),

    Header_Smileys              (499, "99999999-0000-0000-0000-000000000000", R.string.Smileys, false),
    Smiley1                     (92, "00000000-0065-4871-a8d9-2573419a41d6", R.drawable.icv_smiley1, true),
    Smiley2                     (93, "00000000-0065-4871-a8d9-e698127b68b7", R.drawable.icv_smiley2, true),
    Smiley3                     (94, "00000000-0065-4871-a8d9-3929d0e24365", R.drawable.icv_smiley3, true),
    Smiley4                     (95, "00000000-0065-4871-a8d9-1b74d0954c3a", R.drawable.icv_smiley4, true),
    Smiley5                     (96, "00000000-0065-4871-a8d9-8587243169b0", R.drawable.icv_smiley5, true),
    Smiley6                     (97, "00000000-0065-4871-a8d9-c0f028ae314e", R.drawable.icv_smiley6, true),
    Smiley7                     (98, "00000000-0065-4871-a8d9-aa0c94bbfb8a", R.drawable.icv_smiley7, true),

    /**
     * Smiley8 is declared after Smiley12, so values() order differs from id order here.
     */
    Smiley9                     (100, "00000000-0065-4871-a8d9-8ba5d1365a20", R.drawable.icv_smiley9, true),
    Smiley10                    (101, "00000000-0065-4871-a8d9-d3004909e6e6", R.drawable.icv_smiley10, true),
    Smiley11                    (102, "00000000-0065-4871-a8d9-5a715611a3df", R.drawable.icv_smiley11, true),
    Smiley12                    (103, "00000000-0065-4871-a8d9-44ce6b27b94b", R.drawable.icv_smiley12, true),
    Smiley8                     (99, "00000000-0065-4871-a8d9-42ed4655208f", R.drawable.icv_smiley8, true),

    Header_Misc                 (499, "99999999-0000-0000-0000-000000000000", R.string.Misc, false),
    DefaultIcon                 (1, "00000000-0065-4871-a8d9-bf59d4305d61", R.drawable.icv_blank_page, true),
    Group                       (76, "00000000-0065-4871-a8d9-8b01b947311f", R.drawable.icv_group, true),
    Card                        (7, "00000000-0065-4871-a8d9-ece89ab425e7", R.drawable.icv_card, true),
    Globe1                      (27, "00000000-0065-4871-a8d9-1a7c419dbd42", R.drawable.icv_globe, true),
    Globe2                      (28, "00000000-0065-4871-a8d9-462abe921fc5", R.drawable.icv_globe2, true),
    Pdf                         (29, "00000000-0065-4871-a8d9-81412f973615", R.drawable.icv_pdf, true),
    Rss                         (30, "00000000-0065-4871-a8d9-a1ce38a9c7d3", R.drawable.icv_rss, true),
    Penguin                     (34, "00000000-0065-4871-a8d9-5460a53ee283", R.drawable.icv_linux, true),
    Bulb                        (37, "00000000-0065-4871-a8d9-3b5099b40581", R.drawable.icv_bulb, true),
    Lock                        (38, "00000000-0065-4871-a8d9-fa40228961ab", R.drawable.icv_lock, true),
    Key                         (39, "00000000-0065-4871-a8d9-4d277246e007", R.drawable.icv_key, true),
    WiFi                        (41, "00000000-0065-4871-a8d9-2fac107a348d", R.drawable.icv_wifi, true),
    Wallet                      (45, "00000000-0065-4871-a8d9-8deb35df6393", R.drawable.icv_wallet, true),
    Calendar                    (49, "00000000-0065-4871-a8d9-3f556214005f", R.drawable.icv_calendar, true),
    Man                         (118, "00000000-0065-4871-a8d9-95b4342cdc53", R.drawable.icv_man, true),
    Woman                       (119, "00000000-0065-4871-a8d9-9eefd99091e9", R.drawable.icv_woman, true),
    Dog                         (120, "00000000-0065-4871-a8d9-a3dc6f2d6977", R.drawable.icv_dog, true),
    Star                        (122, "00000000-0065-4871-a8d9-6c52c06cdf19", R.drawable.icv_star, true),

    Batman                      (17, "00000000-0065-4871-a8d9-4f0548724150", R.drawable.icv_batman, true),
    WonderWoman                 (18, "00000000-0065-4871-a8d9-f0f3f6a475c1", R.drawable.icv_wonderwoman, true),
    Superman                    (19, "00000000-0065-4871-a8d9-0cb82bf55ccc", R.drawable.icv_superman, true),
    GreenLantern                (20, "00000000-0065-4871-a8d9-97e396838be6", R.drawable.icv_greenlantern, true),
    Flash                       (21, "00000000-0065-4871-a8d9-697e0cbefef1", R.drawable.icv_flash, true),

    Search                      (124, "00000000-0065-4871-a8d9-dcf6f677ed17", R.drawable.icv_search, true),

    /**
     * Id 500 sits outside the header id, and the uid starts with zeros, so it resolves as a
     * built-in icon.
     */
    _Search                     (500, "00000000-0065-4871-a8d9-be12e947c489", R.drawable.searchcorner, false),
    /**
     * This header's uid differs from the other headers, so getFromUid can tell it apart. The other
     * headers all share one uid, and a lookup by that uid returns Header_Folders, the first
     * declared.
     */
    Header_Custom               (499, "99999999-9999-0000-0000-000000000000", R.string.Custom, false),
    ;

    private String _uid;
    private int _id;
    private int _res;
    private boolean _vector;

    /**
     * The uid string is kept and parsed on each getUid call. A malformed string would only fail at
     * that point, inside UUID.fromString.
     */
    eIcon(int id, String uid, int res, boolean vector) {
        _uid = uid;
        _id = id;
        _res = res;
        _vector = vector;
    }

    public UUID getUid(){
        return UUID.fromString(_uid);
    }
    public int getId(){
        return _id;
    }
    public int getRes(){ return _res; }
    public boolean isVector(){ return _vector; }

    public static Drawable getDrawable(UUID UID){
       return getDrawable(UID.toString());
    }

    /**
     * An unknown built-in uid falls back to Blank through getFromUid. Blank is not a vector, so it
     * loads through ContextCompat. Uids not starting with eight zeros go to CustomIcon.
     */
    public static Drawable getDrawable(String UID){
        // Built-in icons have uids starting with zeros; anything else is a custom icon
        if(UID.startsWith("00000000")){
            eIcon ei = getFromUid(UID);
            // Vector icons need VectorDrawableCompat so they render on platforms without native
            // vector support. Raster ones load directly.
            if(ei.isVector()){
                return VectorDrawableCompat.create(ZenlerixApp.getInstance().getResources(), ei.getRes(), null);
            }else{
                return ContextCompat.getDrawable(ZenlerixApp.getInstance(), ei._res);
            }
        }else{
            return CustomIcon.getIcon(UID);
        }
    }

    /**
     * Matching is an exact, case-sensitive string compare. A upper-case uid string will not match
     * and yields Blank.
     */
    public static eIcon getFromUid(String uid){
        for(eIcon icon : eIcon.values()){
            if(icon._uid.equals(uid)){
                return icon;
            }
        }
        return eIcon.Blank;
    }

    /**
     * Returns the first icon with the given id, or an empty string if none matches. Header ids
     * return the placeholder header uid.
     */
    public static String getUidFromIndex(int index){
        for(eIcon icon : eIcon.values()){
            if(icon._id == index){
                return icon._uid;
            }
        }
        return "";
    }

    /**
     * Same as the string overload. UUID.toString yields lower case, which matches the lower-case
     * uids declared here.
     */
    public static eIcon getFromUid(UUID uid){
        for(eIcon icon : eIcon.values()){
            if(icon._uid.equals(uid.toString())){
                return icon;
            }
        }
        return eIcon.Blank;
    }
}
