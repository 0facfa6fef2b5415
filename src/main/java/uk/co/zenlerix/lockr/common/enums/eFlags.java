package uk.co.zenlerix.lockr.common.enums;

/**
 * Each value is a flag position number, not a bit mask.
 */
public enum eFlags {
    ShakeToShow(0),
    Favourite(1),
    Ice(2),
    GroupExpanded(3),
    ViewOption1(4),
    ViewOption2(5),
    AlarmEnabled(6),
    ;

    private int _flag;

    eFlags(int Flag) {
        _flag = Flag;
    }

    public int getValue() {
        return _flag;
    }
}
