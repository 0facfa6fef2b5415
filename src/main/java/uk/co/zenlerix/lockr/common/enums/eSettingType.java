package uk.co.zenlerix.lockr.common.enums;

/**
 * Settings keyed by a short stored id. Changing an id orphans values already saved under the old
 * key.
 */
public enum eSettingType {
    /**
     * Only the password setting is marked for encryption.
     */
    Password("pw", true, ""),
    AppVersion("av", false, "0"),
    AppVersionLastUsed("avl", false, "0"),
    PasswordType("pt", false, ""),
    PasswordAttempts("at", false, "0"),
    LastChange("lc", false, "0"),
    MaxPasswordAttempts("mpa", false, "5"),
    LockedUntil("lok", false, "0"),
    PasswordReminder("pre", false, ""),
    FirstRun("frun", false, ""),
    AutoSortGroupContents("asg", false, "0"),
    SortFoldersFirst("sff", false, "0"),
    AutoSortCardContents("asf", false, "1"),
    SortNatural("nats", false, "0"),
    IncorrectPasswordDelay("ipd", false, "30"),
    FolderViewSize("fvs", false, "1"),
    FieldViewSize("flvs", false, "1"),
    ;

    private String _id;
    private boolean _encrypted;
    private String _default;

    eSettingType(String ID, Boolean Encrypt, String DefaultValue) {
        _id = ID;
        _encrypted = Encrypt;
        _default = DefaultValue;
    }

    public String getID(){
        return _id;
    }

    public Boolean getEncrypted(){ return _encrypted; }

    public String getDefault(){ return _default; }

    /**
     * Throws NumberFormatException on settings whose default is an empty string, such as Password
     * or PasswordType.
     */
    public int getDefaultAsInt(){ return Integer.parseInt(_default); }

    /**
     * Returns null for an unknown id, including null.
     */
    public static eSettingType fromID(String id){
        for(eSettingType st : eSettingType.values())
            if(st.getID().equals(id))
                return st;
        return null;
    }
}
