package uk.co.zenlerix.lockr.common.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.format.DateUtils;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Imaging;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eFlags;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.eThreeState;

public class SafeItem {
    private UUID _imageId;
    private UUID _id;
    private UUID _parentId;
    private UUID _group;
    private String _name = "";
    private String _value = "";
    private int _sort = 0;
    private int _flags = 0;
    private eFieldType _type;
    private long _created = 0;
    private long _modified = 0;
    private long _trashed = 0;
    private boolean _selected = false;
    private long _expandId = -1;
    private List<SafeItem> _children;
    private boolean oldExpandState;

    // Used for queued changes
    private UUID _newIcon = null;
    private String _newName = null;
    private String _newValue = null;
    private eThreeState _newFave = eThreeState.NotSet;
    private eThreeState _newIce = eThreeState.NotSet;
    private boolean _isPinned;

    @SuppressWarnings({"SameReturnValue", "WeakerAccess"})
    public boolean isSelected() { return _selected; }

    public void setSelected(final boolean val) { _selected = val; }

    // Basic field accessors

    public UUID getId() { return _id; }

    public void setId(final @NonNull UUID val) {
        // Identity setters stamp _modified with the wall clock. InsertNew and CreateFromCursor set
        // Created and Modified after these calls, so for new or loaded items that stamp is
        // overwritten.
        _modified = Calendar.getInstance().getTimeInMillis();
        _id = val;
    }

    public UUID getParentId() { return _parentId; }

    public void setParentId(final @NonNull UUID val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _parentId = val;
    }

    public UUID getImageId() { return _imageId; }

    public Drawable getDrawable() { return eIcon.getDrawable(_imageId); }

    @SuppressWarnings("unused")
    public Drawable getOverlaidDrawable() {
        final Drawable icon = getDrawable();
        if (!isFavourite() && !isIce()) return icon;

        ZenlerixApp app = ZenlerixApp.getInstance();
        final Drawable iceon = isIce() ? ContextCompat.getDrawable(app, R.drawable.iceon) : ContextCompat.getDrawable(app, R.drawable.empty);
        //noinspection ConstantConditions
        final Drawable faveon = isFavourite() ? ContextCompat.getDrawable(app, R.drawable.faveon) : ContextCompat.getDrawable(app, R.drawable.empty);
        return Imaging.getOverlaidImage(icon, iceon, faveon);
    }

    public @NonNull Drawable getOverlaidDrawable(final UUID imageId, eThreeState fave, eThreeState ice) {
        Drawable icon = eIcon.getDrawable(imageId);

        ZenlerixApp app = ZenlerixApp.getInstance();
        int faveRes = R.drawable.faveon;
        int iceRes = R.drawable.empty;
        switch (fave) {
            case True:
                faveRes = R.drawable.faveon;
                break;
            case False:
                faveRes = R.drawable.empty;
                break;
            default:
                faveRes = isFavourite() ? R.drawable.faveon : R.drawable.empty;
                break;
        }

        switch (ice) {
            case True:
                iceRes = R.drawable.iceon;
                break;
            case False:
                iceRes = R.drawable.empty;
                break;
            default:
                iceRes = isIce() ? R.drawable.iceon : R.drawable.empty;
                break;
        }

        @SuppressWarnings("ConstantConditions") final Drawable faveon = ContextCompat.getDrawable(app, faveRes);
        final Drawable iceon = ContextCompat.getDrawable(app, iceRes);

        return Imaging.getOverlaidImage(icon, iceon, faveon);
    }

    public void setImageId(final @NonNull UUID val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _imageId = val;
    }

    public int getFlags() { return _flags; }

    public String getName() { return _name; }

    public void setName(final @NonNull String val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _name = val;
    }

    public String getValue() { return _value; }

    public void setValue(final @Nullable String val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _value = val;
    }

    // Property accessors

    public eFieldType getType() { return _type; }

    public int getViewType() {
        // A null type is replaced by FIELDDIVIDER and stored on the item, so the view resource
        // lookup never sees null.
        if (_type == null) _type = eFieldType.FIELDDIVIDER;     // Default when no type is set
        return _type.getViewResource(getViewTypeInternal());
    }

    public void setType(final @NonNull eFieldType val) {
        // Type, sort and flag setters bump _modified by one instead of stamping the clock. This
        // keeps the counter rising even when the value came from a cursor or was set just after
        // creation.
        _modified++;
        _type = val;
    }

    public int getSort() { return _sort; }

    public void setSort(final int val) {
        _modified++;
        _sort = val;
    }

    public boolean isAlarmEnabled() {
        return testBit(eFlags.AlarmEnabled) && isAlarmUsable();
    }

    public boolean isAlarmUsable() {
        if (getValue().equals("")) return false;
        try {
            long alarmTime = Long.parseLong(getValue());
            long now = Calendar.getInstance().getTimeInMillis();
            return alarmTime > now;
        } catch (Exception e) { return false; }
    }

    public void setAlarmEnabled(final boolean val) {
        _modified++;
        setBit(eFlags.AlarmEnabled, val);
    }

    public boolean isShake() { return testBit(eFlags.ShakeToShow); }

    public void setShake(final boolean val) {
        _modified++;
        setBit(eFlags.ShakeToShow, val);
    }

    public boolean isFavourite() { return testBit(eFlags.Favourite); }

    public void setFavourite(final boolean val) {
        _modified++;
        setBit(eFlags.Favourite, val);
    }

    public boolean isIce() { return testBit(eFlags.Ice); }

    public void setIce(final boolean val) {
        _modified++;
        setBit(eFlags.Ice, val);
    }

    public boolean isGroupExpanded() { return testBit(eFlags.GroupExpanded); }

    public void setGroupExpanded(final boolean val) {
        _modified++;
        // Records the state before the change so that getOldExpandState can report the previous
        // expansion. ResetOldExpandState syncs it back to the current bit.
        oldExpandState = testBit(eFlags.GroupExpanded);
        setBit(eFlags.GroupExpanded, val);
    }

    public boolean getOldExpandState() { return oldExpandState; }

    public void ResetOldExpandState() { oldExpandState = testBit(eFlags.GroupExpanded);}

    public UUID getGroup() { return _group; }

    public void setGroupId(final @NonNull UUID val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _group = val;
    }

    public long getCreated() { return _created; }

    public void setCreated(final long val) { _created = val; }

    public long getModified() { return _modified; }

    public void setModified(final long val) { _modified = val; }

    public long getTrashed() { return _trashed; }

    public void setTrashed(final boolean val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        // Trashed holds the trash time, not a flag. Untrashing writes 0, and the queries select
        // live rows with Trashed=0.
        _trashed = val ? _modified : 0;
    }

    public boolean setUntrash() {
        // The transaction is committed on the success path. Both early returns below roll it
        // back, so nothing is untrashed.
        Wallet.Current().getData().StartTransaction();
        // Untrash item
        setTrashed(false);
        Save();

        // Untrash group
        SafeItem group = SafeItem.get(getGroup());
        // Returns false when the item's group no longer exists, with the item left in the trash.
        if (group == null) {
            Wallet.Current().getData().EndTransaction(false);
            return false;
        }
        if (group.getTrashed() > 0) {
            group.setTrashed(false);
            group.Save();
        }

        // Untrash parents
        while (!group.getParentId().equals(UidHelper.getRoot)) {
            group = SafeItem.get(group.getParentId());
            if (group == null) {
                Wallet.Current().getData().EndTransaction(false);
                return false;
            }
            if (group.getTrashed() > 0) {
                group.setTrashed(false);
                group.Save();
            }
        }

        Wallet.Current().getData().EndTransaction(true);
        return true;
    }

    public List<SafeItem> getChildren() {
        if (_children == null) _children = new ArrayList<>();
        return _children;
    }

    public void setChildren(final List<SafeItem> val) { _children = val; }

    public long getExpandId() {
        if (_expandId == -1) _expandId = UidHelper.getUniqueId();
        return _expandId;
    }

    public void setExpandId(final long val) { _expandId = val; }

    public static ArrayList<String> getTitles() {
        ArrayList<String> values = new ArrayList<>();
        Wallet w = Wallet.Current();
        if (w == null) return values;

        Cursor cursor = w.getData().getCursor("SELECT DISTINCT Name FROM Items", null);

        // moveToNext followed by isAfterLast ends the loop once the last row has been read, and it
        // also copes with an empty result.
        while (true) {
            cursor.moveToNext();
            if (cursor.isAfterLast()) break;
            String encTitle = cursor.getString(0);
            // Names are stored encrypted, so DISTINCT only removes identical ciphertexts. The same
            // plaintext can still appear more than once if it was encrypted to different
            // ciphertexts.
            values.add(w.getEnc().decrypt(encTitle));
        }
        if (!cursor.isClosed()) cursor.close();

        // The sort is on the decrypted text. Any failure is reported through printStackTrace and the unsorted
        // list is returned.
        try { Collections.sort(values); } catch (Exception ex) { ex.printStackTrace(); }
        return values;
    }

    // Creation functions

    public static SafeItem AddSection(UUID parentId, String displayName, String groupName, int sort, int flags) {
        return SafeItem.InsertNew(parentId, eIcon.Blank.getUid(), displayName, groupName, eFieldType.SECTION, UUID.randomUUID(), sort, flags);
    }

    // Use when item won't be a child yet
    public static SafeItem AddGroup(UUID parentId, UUID iconImage, String displayName, String noUse, int sort, int flags) {
        return SafeItem.InsertNew(parentId, iconImage, displayName, noUse, eFieldType.GROUP, UUID.randomUUID(), sort, flags);
    }

    // Use if this item is the parent
    public SafeItem AddGroup(UUID iconImage, String displayName, String noUse, int sort) {
        // Throws only when this item is not a folder and its parent is the root. A non-folder with
        // a non-root parent passes the check.
        if (getType() != eFieldType.FOLDER && getParentId().equals(UidHelper.getRoot)) {
            throw new InvalidParameterException("groups can only be added to folders");
        }
        return InsertNew(getId(), iconImage, displayName, noUse, eFieldType.GROUP, UUID.randomUUID(), sort, 0);
    }

    public SafeItem AddFolder(UUID iconImage, String displayName, String noUse, int sort) {
        if (getType() != eFieldType.GROUP) {
            throw new InvalidParameterException("Folders can only be added to groups");
        }
        // A folder is stored under this group's parent, with its GroupId set to this group. It
        // becomes a sibling in ParentId terms and a child through GroupId.
        return InsertNew(getParentId(), iconImage, displayName, noUse, eFieldType.FOLDER, getId(), sort, 0);
    }

    public SafeItem AddCard(UUID iconImage, String displayName, String noUse, int sort) {
        if (getType() != eFieldType.GROUP && getType() != eFieldType.SECTION) {
            throw new InvalidParameterException("Cards can only be added to groups");
        }
        // Cards follow the same pattern as folders: they share the parent and are linked to this
        // group or section through GroupId.
        return InsertNew(getParentId(), iconImage, displayName, noUse, eFieldType.CARD, getId(), sort, 0);
    }

    public SafeItem AddField(String displayName, String groupName, eFieldType fieldType, int sort) {
        if (getType() != eFieldType.CARD) {
            throw new InvalidParameterException("Fields can only be added to Cards");
        }

        // Fields are stored directly under the card with fresh image and group ids, and they start
        // with flags value 16.
        return InsertNew(getId(), UUID.randomUUID(), displayName, groupName, fieldType, UUID.randomUUID(), sort, 16);
    }

    public static SafeItem AddField(UUID parentId, String displayName, String groupName, eFieldType fieldType, int sort) {
        return InsertNew(parentId, UUID.randomUUID(), displayName, groupName, fieldType, UUID.randomUUID(), sort, 16);
    }

    public static SafeItem InsertNew(UUID parentId, UUID imageId, String name, String value, eFieldType type, UUID group, int sort, int flags) {
        // The return value is ignored here.
        Wallet.Current();
        SafeItem item = new SafeItem();
        // The expand id is assigned up front so the new item has one without going through the
        // lazy getter.
        item._expandId = UidHelper.getUniqueId();
        item.setId(UUID.randomUUID());
        item.setParentId(parentId);
        item.setImageId(imageId);
        item.setName(name);
        item.setValue(value);
        item.setFlags(flags);
        item.setType(type);
        item.setGroupId(group);
        item.setSort(sort);

        // The creation time replaces the modified stamps written by the setters above, so a new
        // row starts with Created equal to Modified.
        item.setCreated(Calendar.getInstance().getTimeInMillis());
        item.setModified(item.getCreated());
        item._trashed = 0;

        // Writes through INSERT OR REPLACE on Uid, so the new random id always produces a fresh
        // row.
        item.Save();
        return item;
    }

    public SafeItem Clone(boolean newIds, boolean includeChildren) {
        SafeItem item = new SafeItem();
        item._expandId = UidHelper.getUniqueId();
        // With newIds false the clone keeps this item's id, so saving it overwrites the original
        // row. Children are cloned with the same choice.
        item._id = newIds ? UUID.randomUUID() : _id;
        item._parentId = _parentId;
        item._imageId = _imageId;
        item._name = _name;
        item._flags = _flags;
        item._value = _value;
        item._type = _type;
        item._group = _group;
        item._sort = _sort;

        // Timestamps are reset and the trash state is cleared, so a clone is never in the trash
        // even when the source was.
        item._created = Calendar.getInstance().getTimeInMillis();
        item._modified = item._created;
        item._trashed = 0;

        if (includeChildren)
            for (SafeItem child : this.getChildren()) item.getChildren().add(child.Clone(newIds, true));

        return item;
    }

    public void Save() {
        // The search root is a synthetic node and is never persisted.
        if (_id.equals(UidHelper.getSearchRoot)) return; // Not real

        Wallet w = Wallet.Current();                         // Handy shortcut
        // Without an open wallet, encryptor and data store, the save is silently skipped.
        if (w == null || w.getEnc() == null || w.getData() == null) return;
        // The argument order must match the column list in the INSERT below. Name and Value are
        // encrypted, and the other columns are stored as plain text.
        String[] args = {
                _id.toString(),
                _parentId.toString(),
                _imageId.toString(),
                w.getEnc().encrypt(_name),
                String.valueOf(_type.getValue()),
                w.getEnc().encrypt(_value),
                String.valueOf(_sort),
                String.valueOf(_flags),
                _group.toString(),
                String.valueOf(_created),
                String.valueOf(_modified),
                String.valueOf(_trashed)};

        w.getData().RunSql("INSERT OR REPLACE INTO Items (Uid,ParentId,ImageId,Name,Type,Value,Sort,Flags,GroupId,Created,Modified,Trashed) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", args);
    }

    public boolean SaveWithImage(Bitmap original) {                // Replace image
        try {
            Wallet w = Wallet.Current();

            Cursor cursor = w.getData().getCursor("SELECT created,modified,trashed FROM Icons WHERE Uid=?", new String[]{getValue()});
            // These reads have no effect: their results are discarded, and the Icons row is
            // written below with this item's own timestamps.
            if (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndex("Created"));
                cursor.getString(cursor.getColumnIndex("Modified"));
                cursor.getString(cursor.getColumnIndex("Trashed"));
            }
            else {
                String.valueOf(Calendar.getInstance().getTimeInMillis());
            }
            if (!cursor.isClosed()) cursor.close();


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compresses the image as JPEG at quality 100 before encrypting it into Icons.Icon,
            // with Enc set to 1.
            original.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            List<String> strings = new ArrayList<>();
            List<Object[]> objects = new ArrayList<>();

            String sql = "INSERT OR REPLACE INTO Items (Uid,ParentId,ImageId,Name,Type,Value,Sort,Flags,GroupId,Created,Modified,Trashed) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] parameters = {
                    _id.toString(),
                    _parentId.toString(),
                    _imageId.toString(),
                    w.getEnc().encrypt(_name),
                    String.valueOf(_type.getValue()),
                    w.getEnc().encrypt(_value),
                    String.valueOf(_sort),
                    String.valueOf(_flags),
                    _group.toString(),
                    String.valueOf(_created),
                    String.valueOf(_modified),
                    String.valueOf(_trashed)};
            strings.add(sql);
            objects.add(parameters);

            sql = "INSERT OR REPLACE INTO Icons (Uid,Icon,Enc,Created,Modified,Trashed) VALUES (?,?,?,?,?,?)";
            parameters = new Object[]{
                    getValue(),
                    w.getEnc().encrypt(stream.toByteArray()),
                    1,
                    String.valueOf(_created),
                    String.valueOf(_modified),
                    String.valueOf(_trashed)};
            strings.add(sql);
            objects.add(parameters);

            // Both statements go to a single RunSql call. The image cache is cleared afterwards so
            // stale thumbnails are not shown.
            w.getData().RunSql(strings, objects);
            Imaging.ClearCache();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace(); return false;
        }
    }

    // Getters
    public static List<SafeItem> GetItemsOfType(UUID parentId, eFieldType fieldType) {
        List<SafeItem> results = new ArrayList<>();
        String[] args = {parentId.toString(), String.valueOf(fieldType.getValue())};

        Wallet wallet = Wallet.Current();
        if (wallet == null) return results;
        Cursor cursor = wallet.getData().getCursor("SELECT * FROM Items WHERE ParentId=? AND Trashed=0 AND Type=?", args);
        while (cursor.moveToNext()) results.add(CreateFromCursor(cursor));
        if (!cursor.isClosed()) cursor.close();

        return results;

    }

    public static List<SafeItem> getFolderContents(UUID parentId) {
        List<SafeItem> results = new ArrayList<>();

        try {
            String[] args = {parentId.toString(), String.valueOf(eFieldType.FOLDER.getValue()), String.valueOf(eFieldType.CARD.getValue()), String.valueOf(eFieldType.GROUP.getValue()), String.valueOf(eFieldType.SECTION.getValue())};

            Wallet w = Wallet.Current();
            // Returns null when no wallet is open, but returns a possibly partial list when the
            // query fails.
            if (w == null) return null;
            // Ordering is by UID first, so Sort only breaks ties between equal ids. In practice
            // the output follows id order.
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE ParentId=? AND Trashed=0 AND (Type=? OR Type=? OR Type=? OR Type=?) ORDER BY UID,Sort", args);
            while (cursor.moveToNext()) results.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return results;
    }

    // Only returns items directly under the parent
    public static List<SafeItem> getAll(UUID parentId) {
        List<SafeItem> results = new ArrayList<>();

        try {
            String[] args = {parentId.toString()};

            Wallet w = Wallet.Current();
            // Returns null without a wallet, while a query error returns the rows read so far.
            if (w == null) return null;
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE ParentId=? AND Trashed=0 ORDER BY UID,Sort", args);
            while (cursor.moveToNext()) results.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return results;
    }

    //  Utility methods

    @NonNull
    public static List<SafeItem> getTrashedItems() {
        List<SafeItem> trashed = new ArrayList<>(1);
        // Builds a synthetic trash section that is never saved. Its real content is attached as
        // children.
        SafeItem trash = new SafeItem();
        trash.setId(UidHelper.getTrashRoot);
        trash.setParentId(UidHelper.getRoot);
        trash.setType(eFieldType.SECTION);
        trash.setImageId(eIcon.Blank.getUid());
        trash.setValue("");
        trash.setGroupExpanded(true);
        trash.setGroupId(UidHelper.getRoot);
        trash.setName(ZenlerixApp.getInstance().getString(R.string.TrashedItems));
        // Calling setTrashed(true) here stamps the section's trash time to now.
        trash.setTrashed(true);
        trashed.add(trash);

        // Get children directly
        trash.setChildren(getTrashedChildren());
        // Returns an empty list rather than an empty trash section when nothing is trashed.
        if (trash.getChildren().size() == 0) trashed.clear();
        return trashed;
    }

    public static List<SafeItem> getIce() {
        // The group lookups return null when no wallet is open, and callers get that null back.
        List<SafeItem> values = getIceGroups();
        if (values != null) {
            for (SafeItem g : values) g.addChildren();
        }
        return values;
    }

    public static List<SafeItem> getFavourites() {
        List<SafeItem> values = getFavouriteGroups();
        if (values != null) {
            for (SafeItem g : values) g.addChildren();
        }
        return values;
    }

    public static List<SafeItem> getSearchedItems(String searchString, boolean includeTitles) {
        List<SafeItem> items = new ArrayList<>();

        try {
            Cursor cursor;
            Wallet w = Wallet.Current();
            if (w == null) return null;

            if (includeTitles) {
                // Search names and values of all non-group items
                cursor = w.getData().getCursor("SELECT * FROM Items WHERE (Type<>? AND Type<>?) AND Trashed=0 ORDER BY GroupId", new String[]{String.valueOf(eFieldType.GROUP.getValue()), String.valueOf(eFieldType.SECTION.getValue())});
                while (cursor.moveToNext()) {
                    String encrypted = cursor.getString(cursor.getColumnIndex("Name"));
                    String name = Wallet.Current().getEnc().decrypt(encrypted);

                    encrypted = cursor.getString(cursor.getColumnIndex("Value"));
                    String value = Wallet.Current().getEnc().decrypt(encrypted);

                    // Matching is a plain contains on the lowercased text. The search string
                    // itself is not lowercased, so any capital letter in it prevents a match.
                    if (name.toLowerCase().contains(searchString) || value.toLowerCase().contains(searchString)) {
                        SafeItem card = CreateFromCursor(cursor);

                        // Folders and cards are added directly. A matching field is replaced by
                        // its parent item, and only once per parent.
                        if (card.getType() == eFieldType.FOLDER || card.getType() == eFieldType.CARD)
                            items.add(card);
                        else {
                            boolean exists = false;
                            for (SafeItem existing : items) {
                                if (existing.getId().equals(card.getParentId())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                SafeItem group = get(card.getParentId());
                                // get can return null for a missing parent, and in that case null
                                // is added to the results.
                                items.add(group);
                            }
                        }
                    }
                }
                if (!cursor.isClosed()) cursor.close();
            }
            else {
                // Otherwise search only folders and cards
                cursor = w.getData().getCursor("SELECT * FROM Items WHERE (Type=? OR Type=?) AND Trashed=0 ORDER BY GroupId", new String[]{String.valueOf(eFieldType.FOLDER.getValue()), String.valueOf(eFieldType.CARD.getValue())});
                while (cursor.moveToNext()) {
                    String encrypted = cursor.getString(cursor.getColumnIndex("Name"));
                    String name = Wallet.Current().getEnc().decrypt(encrypted);

                    // Only names are searched here. Values are never decrypted on this path.
                    if (name.toLowerCase().contains(searchString)) items.add(CreateFromCursor(cursor));
                }
                if (!cursor.isClosed()) cursor.close();
            }
        } catch (Exception ex) { ex.printStackTrace(); }

        return items;
    }

    private static List<SafeItem> getTrashedChildren() {
        List<SafeItem> results = new ArrayList<>();

        try {
            Wallet w = Wallet.Current();
            if (w == null) return results;
            // The query picks trashed rows whose type codes are 0 and 100, newest trash first.
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE (Type=0 OR Type=100) AND Trashed<>0 ORDER BY Modified DESC", null);
            while (cursor.moveToNext()) {
                SafeItem trashed = CreateFromCursor(cursor);
                // Sort is set to 0 so trashed items keep the Modified DESC order from the query.
                trashed.setSort(0);
                results.add(trashed);
            }
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return results;
    }

    private void addChildren() {
        // Rows are appended to any existing children, so calling this twice duplicates them.
        List<SafeItem> results = this.getChildren();

        try {
            Wallet w = Wallet.Current();
            if (w == null) return;
            // Children are matched on both the same parent and GroupId equal to this item. This
            // mirrors how AddFolder and AddCard link items through GroupId.
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE ParentId=? AND GroupId=? AND Trashed=0 ORDER BY Sort", new String[]{_parentId.toString(), _id.toString()});
            while (cursor.moveToNext()) results.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private static List<SafeItem> getTemplateGroups() {
        List<SafeItem> values = new ArrayList<>();

        try {
            Wallet w = Wallet.Current();
            if (w == null) return null;
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE ParentId=? AND Trashed=0 ORDER BY Sort", new String[]{UidHelper.getTemplateRoot.toString()});
            while (cursor.moveToNext()) values.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return values;
    }

    private static List<SafeItem> getIceGroups() {
        List<SafeItem> values = new ArrayList<>();

        try {
            Wallet w = Wallet.Current();
            if (w == null) return null;
            // Flags value 4 is tested here as the Ice bit.
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE (Flags & 4)=4 AND Trashed=0 ORDER BY Sort", null);
            while (cursor.moveToNext()) values.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return values;
    }

    public static List<SafeItem> GetChildCards(UUID groupId) {
        List<SafeItem> values = new ArrayList<>();

        try {
            // This throws before the try on a null wallet is not possible to catch:
            // Wallet.Current() is dereferenced inside the try, so the exception is reported and
            // the list returned is empty.
            Cursor cursor = Wallet.Current().getData().getCursor("SELECT * FROM Items WHERE Type=100 AND Trashed=0 AND GroupId=? ORDER BY Sort", new String[]{groupId.toString()});
            while (cursor.moveToNext()) values.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return values;
    }

    private static List<SafeItem> getFavouriteGroups() {
        List<SafeItem> values = new ArrayList<>();

        try {
            Wallet w = Wallet.Current();
            if (w == null) return null;
            // Flags value 2 is tested here as the Favourite bit.
            Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE (Flags & 2)=2 AND Trashed=0 ORDER BY Sort", null);
            while (cursor.moveToNext()) values.add(CreateFromCursor(cursor));
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception ex) { ex.printStackTrace(); }

        return values;
    }

    // Creator
    private static SafeItem CreateFromCursor(Cursor cursor) {
        // Builds an item from the current cursor row. The cursor must already be on a valid row.
        SafeItem item = new SafeItem();
        item._expandId = UidHelper.getUniqueId();
        item.setId(UUID.fromString(cursor.getString(cursor.getColumnIndex("Uid"))));
        item.setParentId(UUID.fromString(cursor.getString(cursor.getColumnIndex("ParentId"))));
        item.setImageId(UUID.fromString(cursor.getString(cursor.getColumnIndex("ImageId"))));
        // setType and setSort bump _modified, but the value is replaced by the stored Modified two
        // lines later.
        item.setType(eFieldType.fromInt(cursor.getInt(cursor.getColumnIndex("Type"))));
        item.setFlags(cursor.getInt(cursor.getColumnIndex("Flags")));
        item.setGroupId(UUID.fromString(cursor.getString(cursor.getColumnIndex("GroupId"))));
        item.setSort(cursor.getInt(cursor.getColumnIndex("Sort")));
        item.setCreated(cursor.getLong(cursor.getColumnIndex("Created")));
        item.setModified(cursor.getLong(cursor.getColumnIndex("Modified")));
        // Trashed is assigned directly so setTrashed does not overwrite Modified with the current
        // time.
        item._trashed = cursor.getLong(cursor.getColumnIndex("Trashed"));
        item.setExpandId(UidHelper.getUniqueId());
        // The old expansion state is aligned with the loaded flags, so the first setGroupExpanded
        // reports the true prior state.
        item.ResetOldExpandState();

        // With no open wallet, Name and Value keep their empty defaults instead of ciphertext.
        if (Wallet.Current() != null) {
            String encrypted = cursor.getString(cursor.getColumnIndex("Name"));
            item._name = Wallet.Current().getEnc().decrypt(encrypted);

            encrypted = cursor.getString(cursor.getColumnIndex("Value"));
            item._value = Wallet.Current().getEnc().decrypt(encrypted);
        }

        return item;
    }

    public static SafeItem get(WalletDataHelper w, UUID uid) {
        // The root is never stored, so a synthetic root section is returned instead of querying.
        if (uid.equals(UidHelper.getRoot)) return SafeItem.Empty();

        Cursor cursor = w.getCursor("SELECT * FROM Items WHERE Uid=?", new String[]{uid.toString()});
        try {
            // Returns null when no row matches. The finally block closes the cursor on every exit.
            if (cursor.moveToNext()) return SafeItem.CreateFromCursor(cursor);
            return null;
        }
        finally {
            if (!cursor.isClosed()) cursor.close();
        }
    }

    public static SafeItem getParent(UUID child) {
        String[] args = {child.toString()};
        Wallet w = Wallet.Current();
        Cursor cursor = w.getData().getCursor("SELECT * FROM Items WHERE Uid=?", args);

        try {
            // Loads the child only to read its ParentId, then looks the parent up, which yields
            // the synthetic item for the root.
            if (cursor.moveToNext()) return get(SafeItem.CreateFromCursor(cursor).getParentId());
            return null;
        }
        finally {
            if (!cursor.isClosed()) cursor.close();
        }
    }

    public static SafeItem get(UUID uid) {
        Wallet wallet = Wallet.Current();
        if (wallet == null) return null;
        return get(wallet.getData(), uid);
    }

    public void RealDelete() {
        String[] args = new String[]{_id.toString()};
        // Removes the row permanently. Delete only marks it trashed.
        Wallet.Current().getData().RunSql("DELETE FROM ITEMS WHERE Uid=?", args);
    }

    public void Delete() {
        // One timestamp is used for both Modified and Trashed, and the Icons row of a thumbnail is
        // trashed in the same transaction.
        String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String[] args = new String[]{now, now, _id.toString()};
        Wallet.Current().getData().StartTransaction();
        Wallet.Current().getData().RunSql("UPDATE ITEMS SET Modified=?,Trashed=? WHERE Uid=?", args);

        if (getType() == eFieldType.THUMBNAIL) {
            args = new String[]{now, now, getValue()};
            Wallet.Current().getData().RunSql("UPDATE Icons SET Modified=?,Trashed=? WHERE Uid=?", args);
        }
        Wallet.Current().getData().EndTransaction(true);
    }

    public void UnDelete() {
        String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String[] args = new String[]{now, _id.toString()};
        Wallet.Current().getData().StartTransaction();
        Wallet.Current().getData().RunSql("UPDATE ITEMS SET Modified=?,Trashed=0 WHERE Uid=?", args);

        // For thumbnails, Value is the Icons Uid, so the image is restored together with the item.
        if (getType() == eFieldType.THUMBNAIL) {
            args = new String[]{now, getValue()};
            Wallet.Current().getData().RunSql("UPDATE Icons SET Modified=?,Trashed=0 WHERE Uid=?", args);
        }
        Wallet.Current().getData().EndTransaction(true);
    }

    // View type is stored in two flag bits
    public void setViewType(byte viewType) {
        switch (viewType) {
            case 0:
                setBit(eFlags.ViewOption1, false);
                setBit(eFlags.ViewOption2, false);
                break;
            case 1:
                setBit(eFlags.ViewOption1, true);
                setBit(eFlags.ViewOption2, false);
                break;
            case 2:
                setBit(eFlags.ViewOption2, true);
                setBit(eFlags.ViewOption1, false);
                break;
            case 3:
                setBit(eFlags.ViewOption1, true);
                setBit(eFlags.ViewOption2, true);
                break;
        }
    }

    public byte getViewTypeInternal() {
        // Reverses setViewType: with only ViewOption2 set this returns 2, and with both set it
        // returns 3.
        byte type = 0;
        if (testBit(eFlags.ViewOption1)) type += 1;
        if (testBit(eFlags.ViewOption2)) type += 2;
        return type;
    }

    // Bit Masking Methods Start Here

    public boolean testBit(final eFlags checkBit) {
        // Bit positions come from eFlags.getValue(); a value of 31 gives the sign bit and values
        // of 32 or more wrap, since Java masks int shift counts to five bits.
        int mask = 1 << checkBit.getValue();
        return (_flags & mask) != 0;
    }

    public void setBit(final eFlags bitToSet, final boolean isSetBit) {
        if (isSetBit)
            _flags = _flags | (1 << bitToSet.getValue());
        else
            _flags = _flags & (~(1 << bitToSet.getValue()));
    }

    public boolean hasChildren() { return _children != null && _children.size() > 0; }

    public boolean isGroup() { return this._type == eFieldType.GROUP; }

    public boolean isGroupOrSection() { return this._type == eFieldType.SECTION || this._type == eFieldType.GROUP; }

    @Override
    @NonNull
    public String toString() { return _name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof SafeItem && ((SafeItem) o)._id.equals(_id);
    }

    @SuppressWarnings("WeakerAccess")
    public static SafeItem Empty() {
        SafeItem item = new SafeItem();
        item._expandId = UidHelper.getUniqueId();
        item.setId(UidHelper.getRoot);
        item.setGroupId(UidHelper.getRoot);
        item.setParentId(UidHelper.getRoot);
        item.setImageId(eIcon.DefaultIcon.getUid());
        item.setType(eFieldType.SECTION);
        item.setName("Root Section");
        item.setValue("Empty");
        item.setCreated(Calendar.getInstance().getTimeInMillis());
        item.setModified(item.getCreated());
        item._trashed = 0;
        return item;
    }

    public boolean isPinned() { return _isPinned; }

    public void setPinned(boolean pinned) { _isPinned = pinned; }

    public SafeItem AddChild(UUID iconImage, String displayName, String groupName, eFieldType fieldType) {
        if (this.getType() == eFieldType.SECTION && fieldType == eFieldType.GROUP) {       // Immediate child
            return InsertNew(this.getParentId(), iconImage, displayName, groupName, fieldType, this.getId(), 0, 0);
        }
        if (this.getType() == eFieldType.GROUP && fieldType == eFieldType.FOLDER) {        // Child
            return InsertNew(this.getParentId(), iconImage, displayName, groupName, fieldType, this.getId(), 0, 0);
        }
        if (this.getType() == eFieldType.GROUP && fieldType == eFieldType.CARD) {        // Child
            return InsertNew(this.getParentId(), iconImage, displayName, groupName, fieldType, this.getId(), 0, 0);
        }
        else if (this.getType() == eFieldType.FOLDER && fieldType == eFieldType.GROUP) {               // Top level group
            return InsertNew(this.getId(), iconImage, displayName, groupName, fieldType, UidHelper.getRoot, 0, 0);
        }
        else if (this.getType() == eFieldType.CARD && fieldType == eFieldType.GROUP) {
            return InsertNew(this.getParentId(), iconImage, displayName, groupName, fieldType, this.getId(), 0, 0);           // Duplicate of Section-Group
        }
        else if (this.getType() == eFieldType.CARD) {                // child field
            return InsertNew(this.getId(), iconImage, displayName, groupName, fieldType, UidHelper.getRoot, 0, 0);
        }
        else throw new InvalidParameterException("type must be a field. Yours is " + fieldType.toString());
    }

    /**
     * Groups and sections can be deleted only when no children are loaded. Other types can always
     * be deleted.
     */
    public boolean canDelete() { return !this.isGroupOrSection() || this.getChildren().size() <= 0; }

    public boolean canCut() {
        return (this._type == eFieldType.CARD || this._type == eFieldType.FOLDER || this._type == eFieldType.GROUP || this._type == eFieldType.SECTION)
                && !this._parentId.equals(UidHelper.getTemplateRoot);
    }

    public boolean canCopy() { return this._type == eFieldType.CARD; }

    public boolean canFavourite() {
        return (this._type == eFieldType.GROUP || this._type == eFieldType.SECTION)
                && !this._parentId.equals(UidHelper.getTemplateRoot);
    }

    public boolean canIce() {
        return (this._type == eFieldType.GROUP || this._type == eFieldType.SECTION)
                && !this._parentId.equals(UidHelper.getTemplateRoot);
    }

    /**
     * Only the search root among groups and sections is not selectable.
     */
    public boolean CanSelect() { return !isGroupOrSection() || !_id.equals(UidHelper.getSearchRoot); }

    public boolean hasIcon() { return this._type == eFieldType.GROUP || this._type == eFieldType.FOLDER || this._type == eFieldType.CARD || this._type == eFieldType.SECTION; }

    public boolean CanCreateTemplate() { return this.getType() == eFieldType.CARD && !this.getParentId().equals(UidHelper.getTemplateRoot); }

    public boolean isTemplate() { return this.getType() == eFieldType.CARD && this.getParentId().equals(UidHelper.getTemplateRoot); }

    public UUID getNewIcon() { return _newIcon; }

    public void setNewIcon(final @NonNull UUID val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _newIcon = val;
    }

    public String getNewName() { return _newName; }

    public void setNewName(final @NonNull String val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _newName = val;
    }

    public String getNewValue() { return _newValue; }

    public void setNewValue(final @NonNull String val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _newValue = val;
    }

    public eThreeState getNewFave() { return _newFave; }

    public void setNewFave(final eThreeState val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _newFave = val;
    }

    public eThreeState getNewIce() { return _newIce; }

    public void setNewIce(final eThreeState val) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _newIce = val;
    }

    public void CopyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) ZenlerixApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Lockr", getDisplayText());
        clipboard.setPrimaryClip(clip);
    }

    public boolean CanCopyToClipboard() { return this.getType() != eFieldType.THUMBNAIL; }

    public boolean CanUsePasswordGenerator() { return this.getType() == eFieldType.TEXT || this.getType() == eFieldType.GENERAL_NUMBER; }

    public String getDisplayText() {
        try {
            String dateStr;
            switch (this.getType()) {
                case FULL_DATE:
                    DateFormat sdf = DateFormat.getDateInstance(DateFormat.LONG);
                    Calendar calendar = Calendar.getInstance();
                    // An empty value shows as blank and "0" shows today's date. Any other value is
                    // parsed as epoch milliseconds, for example 0 ms means the current date and
                    // not 1970.
                    if (getValue().equals(""))      return "";
                    if (!getValue().equals("0"))
                        calendar.setTimeInMillis(Long.parseLong(getValue()));
                    dateStr = sdf.format(calendar.getTime());
                    break;
                case MONTH_YEAR:
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                    Calendar calendar2 = Calendar.getInstance();
                    if (getValue().equals(""))      return "";
                    if (!getValue().equals("0"))
                        calendar2.setTimeInMillis(Long.parseLong(getValue()));
                    return sdf2.format(calendar2.getTime());
                case SWITCH:
                    return getValue().equals("1") ? ZenlerixApp.getInstance().getString(R.string.On) : ZenlerixApp.getInstance().getString(R.string.Off);
                case ALARM:
                    sdf = DateFormat.getDateInstance(DateFormat.LONG);
                    calendar = Calendar.getInstance();
                    if (getValue().equals(""))      return "";
                    if (!getValue().equals("0"))
                        calendar.setTimeInMillis(Long.parseLong(getValue()));
                    return sdf.format(calendar.getTime()) + "\n" + DateUtils.formatDateTime(ZenlerixApp.getInstance(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
                default:
                    return getValue();
            }

            return dateStr;
        } catch (Exception ex) {
            return getValue();
        }
    }

    public void setTrashed(int trashed) {
        _modified = Calendar.getInstance().getTimeInMillis();
        _trashed = trashed;
    }

    public void setFlags(int flags) {
        _flags = flags;
    }

    public int getSwipeReactionType() { return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H; }

    public static Pair<String, String> getParentFolder(String fieldUid) {
        String puid;
        String parent = null;
        Cursor cursor = Wallet.Current().getData().getCursor("SELECT ParentId FROM ITEMS WHERE Uid=?", new String[]{fieldUid});

        if (cursor.moveToNext()) {
            puid = cursor.getString(cursor.getColumnIndex("ParentId"));
        }
        else {
            puid = null;
        }
        if (!cursor.isClosed()) cursor.close();

        // Shortcut - Root folder is the only one this is empty for
        if (puid != null && puid.equals(UidHelper.getRoot.toString())) {
            return new Pair<>(puid, "");
        }

        // When the first lookup found no row, puid is null, this query matches nothing, and null
        // is returned.
        cursor = Wallet.Current().getData().getCursor("SELECT Name FROM ITEMS WHERE Uid=?", new String[]{puid});

        if (cursor.moveToNext()) {
            String encrypted = cursor.getString(cursor.getColumnIndex("Name"));
            parent = Wallet.Current().getEnc().decrypt(encrypted);
        }
        if (!cursor.isClosed()) cursor.close();

        // Returns null unless both the parent id and its decrypted name were found.
        if (puid != null && parent != null) return new Pair<>(puid, parent);
        return null;
    }
}
