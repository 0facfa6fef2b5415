package uk.co.zenlerix.lockr.common;

import java.util.UUID;

public class UidHelper {

    /**
     * Ids handed out start at 101. The counter is static and not synchronised, so it restarts on
     * each process start and is not unique across processes.
     */
    private static long _uniqueId = 100;

    public static final UUID getRoot = UUID.fromString("BEC4ECCE-EB4E-49EA-976D-088541C4705F");

    public static final UUID getTemplateRoot = UUID.fromString("CC3E6688-633A-41A7-88DB-F9565687F992");

    public static final UUID getFavouriteRoot = new UUID(2,2);

    public static final UUID getIceRoot = new UUID(3,3);

    public static final UUID getTrashRoot = new UUID(4,4);

    public static final UUID getSearchRoot = new UUID(5,5);

    public static long getUniqueId() {
        return ++_uniqueId;
    }

    /**
     * The string cases must match the root constants above in upper-case canonical form; a
     * lower-case UUID string returns false.
     */
    public boolean isRoot(String value){
        switch (value){
            case "BEC4ECCE-EB4E-49EA-976D-088541C4705F":
            case "CC3E6688-633A-41A7-88DB-F9565687F992":
            case "00000000-0000-0002-0000-000000000002":
            case "00000000-0000-0003-0000-000000000003":
            case "00000000-0000-0004-0000-000000000004":
            case "00000000-0000-0005-0000-000000000005":
                return true;
        }

        return false;
    }
}
