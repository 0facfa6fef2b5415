package uk.co.zenlerix.lockr.app.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

public class SyncJobsTest extends AppTest {

    @Test
    public void explore() {
        ActivityController<uk.co.zenlerix.lockr.app.login.ActivityLogin_> c = TestHost.startApp();
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        c = TestHost.startApp();
        Activity login = c.get();
        System.out.println("login destroyed " + login.isDestroyed());
        EditText pass = login.findViewById(R.id.pass1);
        System.out.println("pass " + pass);
        pass.setText("secret");
        login.findViewById(R.id.btnCreateWallet).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(login).getNextStartedActivity();
        System.out.println("next " + next);
        ActivityController<ActivityFolders_> fc = Robolectric.buildActivity(ActivityFolders_.class, next).setup().visible();
        ShadowLooper.idleMainLooper();
        System.out.println("folders " + fc.get().isFinishing());
    }
}
