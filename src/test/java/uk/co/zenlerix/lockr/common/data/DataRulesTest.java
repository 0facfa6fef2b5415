package uk.co.zenlerix.lockr.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.ColorStateList;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Imaging;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.ViewUtils;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/** The rules the wallet and management data, and the small utilities beside them, rest on. */
public class DataRulesTest extends AppTest {

    static Wallet wallet(String name) {
        return Wallet.Create(name, ePasswordType.TEXT, false, "pw", "hint");
    }

    // ---- transactions -------------------------------------------------------------------------

    @Test
    public void aFailedBatchRollsBackAndLeavesNoTransactionOpen() {
        WalletDataHelper data = wallet("Batch").getData();
        try {
            data.RunSql(Arrays.asList("INSERT INTO Settings (Uid,Value,Enc) VALUES ('x','',0)",
                    "INSERT INTO Settings (Uid,Value,Enc) VALUES ('x','',0)"), Arrays.asList(new Object[0], new Object[0]));
            fail();
        } catch (SQLException expected) { }
        assertFalse(data.getDatabase().inTransaction());
        assertEquals("0", data.getScalarResult("SELECT COUNT(*) FROM Settings WHERE Uid='x'", null, ""));

        SyncProviderDataHelper sync = SyncProviderDataHelper.getHelper();
        try {
            sync.RunSql(Arrays.asList("INSERT INTO Settings (Uid,Alias,Value) VALUES ('x','a','v')",
                    "INSERT INTO Settings (Uid,Alias,Value) VALUES ('y','a',NULL)"), Arrays.asList(new Object[0], new Object[0]));
            fail();
        } catch (SQLException expected) { }
        assertFalse(sync.getDatabase().inTransaction());
        assertEquals("0", sync.getScalarResult("SELECT COUNT(*) FROM Settings WHERE Uid='x'", null, ""));
    }

    @Test
    public void untrashingACardWhoseGroupIsGoneRestoresNothingAndEndsItsTransaction() {
        Wallet w = wallet("Untrash");
        SafeItem group = SafeItem.AddGroup(UidHelper.getRoot, eIcon.Group.getUid(), "Old", "", 1, 0);
        SafeItem card = group.AddCard(eIcon.Visa.getUid(), "Library card", "", 1);
        card.Delete();
        group.RealDelete();

        assertFalse(SafeItem.get(card.getId()).setUntrash());
        assertFalse(w.getData().getDatabase().inTransaction());
        assertTrue(SafeItem.get(card.getId()).getTrashed() > 0);
    }

    @Test
    public void emptyingTheTrashStampsTheWalletItEmpties() {
        Wallet a = wallet("First");
        Wallet b = wallet("Second"); // now the last used one
        a.EmptyTrash();
        assertTrue(a.GetSettingLong(eSettingType.LastChange, 0) > 0);
        assertEquals(0, b.GetSettingLong(eSettingType.LastChange, 0));
    }

    // ---- files --------------------------------------------------------------------------------

    @Test
    public void aHelperOpenedWithAnotherExtensionDeletesThatFileAndNotTheWallet() {
        wallet("Copy").Close();
        assertTrue(new WalletDataHelper("Copy", "syncLocal").Delete());
        assertTrue(ZenlerixApp.getInstance().getDatabasePath("Copy.lockr").exists());
        assertFalse(ZenlerixApp.getInstance().getDatabasePath("Copy.syncLocal").exists());
    }

    @Test
    public void aManagementDatabaseThatCannotOpenIsTriedAgainOnTheNextCall() {
        SyncProviderDataHelper.getHelper().Close();
        File file = ZenlerixApp.getInstance().getDatabasePath("management.syncdb");
        file.delete();
        assertTrue(file.mkdir()); // a folder where the file belongs: it cannot be opened
        assertNull(SyncProviderDataHelper.getHelper().getDatabase());
        assertTrue(file.delete());
        assertNotNull(SyncProviderDataHelper.getHelper().getDatabase());
    }

    // ---- utilities ----------------------------------------------------------------------------

    @Test
    public void pixelsThatAreAWholeNumberOfDpConvertBackToIt() {
        assertEquals(8, ViewUtils.pxToDip(ViewUtils.dpToPx(8)));
    }

    @Test
    public void theDefaultUpperCaseSetHasEveryLetter() {
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", ZenlerixApp.prefs.PassgenUpperChars().get());
    }

    @Test
    public void tintMenuTintsWithTheColourTheResourceNames() {
        final int[] tint = new int[1];
        MenuBuilder menu = new MenuBuilder(RuntimeEnvironment.getApplication());
        menu.add("Item").setIcon(new ColorDrawable() {
            @Override
            public void setTintList(ColorStateList list) {
                tint[0] = list.getDefaultColor();
            }
        });
        Utils.TintMenu(menu, R.color.colorAccent);
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorAccent), tint[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTwoLayerOverlayPutsTheLockrWhereTheThreeLayerOnePutsIt() {
        Bitmap two = Imaging.drawableToBitmap(Imaging.getOverlaidImage(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.RED)));
        Bitmap three = Imaging.drawableToBitmap(Imaging.getOverlaidImage(new ColorDrawable(Color.WHITE),
                new ColorDrawable(Color.RED), new ColorDrawable(Color.TRANSPARENT)));
        assertTrue(two.sameAs(three));
    }
}
