package uk.co.zenlerix.lockr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import rest.standin.RestServerStandIn;
import uk.co.zenlerix.lockr.common.Utils;

/**
 * "Starts the app": brings up the host (TestHost) and the vendor's server stand-in that the
 * server setting is pointed at, resolves the manifest's MAIN/LAUNCHER activity, runs it through
 * create/start/resume/visible under Robolectric and saves a PNG of its window.
 * Not matched by surefire's default includes; run it with the README's start command,
 * `mvn -q test-compile exec:java`, which calls main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in manifest");
        TestHost.setUp();
        // the start's update check asks the vendor's server: the stand-in on this machine answers
        RestServerStandIn server = RestServerStandIn.start();
        Utils.BaseUrl = server.baseUrl();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/screenshots/launch.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("started " + cls.getName() + ", screenshot " + out.getAbsolutePath());
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // exit explicitly: Robolectric leaves non-daemon threads, which exec:java would wait on forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
