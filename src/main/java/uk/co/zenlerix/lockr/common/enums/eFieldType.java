package uk.co.zenlerix.lockr.common.enums;

import android.content.Context;

import uk.co.zenlerix.lockr.R;

/**
 * Field types for cards, plus non-field rows (card, group, section) that share the same view
 * lookup. A zero view resource means no layout is defined for that orientation.
 */
public enum eFieldType {
    // Standard Field Types, Extra types are specific views
    FOLDER(0, R.string.f_Folder, R.drawable.icv_folder_blue, R.layout.baseitem, 0, 0, 0),
    TEXT(1, R.string.f_Text, R.drawable.type1, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    GENERAL_NUMBER(2, R.string.f_GeneralNumber, R.drawable.type2, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    PHONE_NUMBER(3, R.string.f_PhoneNumber, R.drawable.type3, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    FULL_DATE(4, R.string.f_FullDate, R.drawable.type4, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    /**
     * MONTH_YEAR has value 8 but sits between 4 and 5, so declaration order is not value order.
     */
    MONTH_YEAR(8, R.string.f_MonthYear, R.drawable.type8, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    EMAIL_ADDRESS(5, R.string.f_EmailAddress, R.drawable.type5, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    WEB_SITE(6, R.string.f_WebSite, R.drawable.type6, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    THUMBNAIL(7, R.string.f_Thumbnail, R.drawable.type7, R.layout.f_picture0, 0, 0, 0),
    SWITCH(9, R.string.f_Switch, R.drawable.type9, R.layout.f_switch0, 0, 0, 0),
    ALARM(10, R.string.f_Alarm, R.drawable.type10, R.layout.f_text0, R.layout.f_text1, R.layout.f_text2, 0),
    FIELDDIVIDER(11, R.string.f_divider, R.drawable.type11, R.layout.f_divider0, R.layout.f_divider1, R.layout.f_divider2, 0),

    /**
     * Values from 100 up mark list rows rather than fields, so they never collide with field type
     * values.
     */
    CARD(100, R.string.No, R.drawable.icv_blank_page, R.layout.baseitem, 0, 0, 0),
    GROUP(101, R.string.No, R.drawable.icv_blank_page, R.layout.list_group_item, 0, 0, 0),
    SECTION(104, R.string.No, R.drawable.icv_blank_page, R.layout.list_section_header, 0, 0, 0);

    private int _Value;
    private int _ResourceID;
    private int _IconID;

    private int _viewResource0;
    private int _viewResource1;
    private int _viewResource2;
    private int _viewResource3;

    eFieldType(int value, int resourceID, int icon, int viewResource0, int viewResource1, int viewResource2, int viewResource3) {
        _Value = value;
        _ResourceID = resourceID;
        _IconID = icon;
        _viewResource0 = viewResource0;
        _viewResource1 = viewResource1;
        _viewResource2 = viewResource2;
        _viewResource3 = viewResource3;
    }

    public int getValue() {
        return _Value;
    }

    public int getResourceID() {
        return _ResourceID;
    }

    public int getIconID() { return _IconID; }

    public String getFileTypeName(Context context) {
        return context.getString(_ResourceID);
    }

    /**
     * Returns null for an unknown value, so callers must handle a missing type.
     */
    public static eFieldType fromInt(int val) {
        for (eFieldType ft : values())
            if (ft._Value == val)
                return ft;
        return null;
    }

    /**
     * Orientations 1 to 3 pick the matching layout and anything else falls back to layout 0. Types
     * without an alternate layout return 0 for 1 to 3.
     */
    public int getViewResource(byte orientation) {
        switch(orientation){
            case 1:
                return _viewResource1;
            case 2:
                return _viewResource2;
            case 3:
                return _viewResource3;
            default:
                return _viewResource0;
        }
    }
}
