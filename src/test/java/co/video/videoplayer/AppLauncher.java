/*
 * Drives the app through a scripted session inside Robolectric and saves a screenshot of the front
 * window after every step. launch() prepares the process, resolves and starts the launcher
 * activity, then alternates between acting on the front activity and settle(), which runs the main
 * looper and moves to any activity the front one started. The only shared state is current:
 * start() replaces it, and every click and screenshot reads it, so each picture shows whatever
 * settle() left in front. The startup provider, the sample files with their media info and the
 * storage grants all come before the first activity is built.
 */
package co.video.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/**
 * Starts the app the way its users do, with Robolectric as the host: registers the stand-ins
 * (androidx.startup's provider, the media-store stand-in), grants storage access, puts a few
 * small sample videos into the external storage folder, starts the MAIN/LAUNCHER activity and
 * follows each activity it starts. It clicks the views (or menu items) named in
 * -Dlaunch.click=id1,id2 (resource entry names) in the activity on screen and writes a screenshot
 * after each step to target/screenshots/launch-N.png (launch-0 is the splash). Not a test: surefire excludes it; run it
 * with `mvn -q test-compile exec:exec@launch -Dlaunch.click=...`.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Controller of the activity treated as on screen; only start() assigns it, and a replaced one
     * is destroyed only when it was finishing.
     */
    private ActivityController<? extends Activity> current;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the app's androidx.startup initializers through the provider's authority, the
        // package name plus .androidx-startup, as a process start would.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        for (File video : SampleVideos.install(app)) {
            // ShadowMediaPlayer is the player's decoder here: it plays what it has media info for
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Granted before the launcher activity is built, so its permission checks already pass
        // during setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; with no launcher activity get(0) throws and nothing starts.
        start(found.get(0).activityInfo.name, main);
        int step = 0;
        Shots.idleUntil(() -> false, 300);   // the splash, before it moves on
        // Taken before settle(), so launch-0 still shows the first activity even if it starts
        // another.
        Shots.png(current.get().getWindow().getDecorView(), "launch-" + step);
        settle();
        Shots.png(current.get().getWindow().getDecorView(), "launch-" + (++step));
        // With the property unset, "".split gives one empty entry, which is skipped below, so only
        // launch-0 and launch-1 are written.
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (id.isEmpty()) continue;
            Activity a = current.get();
            // Returns 0 when the package has no id of that name.
            int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
            View v = a.findViewById(res);
            System.out.println("click " + id + " in " + a.getClass().getSimpleName()
                    + (v == null && res != 0 ? " (menu item)" : v == null ? ": no such view" : ""));
            if (v != null) {
                v.performClick();
            } else if (res != 0) {
                shadowOf(a).clickMenuItem(res);
            }
            settle();
            Shots.png(current.get().getWindow().getDecorView(), "launch-" + (++step));
        }
    }

    private void start(String name, Intent intent) throws ClassNotFoundException {
        System.out.println("start " + name);
        current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the looper; an activity that the one on screen starts comes to the front. */
    private void settle() throws Exception {
        // Up to ten rounds: a round with no new start continues rather than stops, so a start that
        // comes after a delay is still caught, and a chain of starts is followed one per round.
        for (int i = 0; i < 10; i++) {
            Shots.idleUntil(() -> false, 300);
            // getNextStartedActivity takes the intent off the shadow's queue, so each start is
            // followed once; later rounds look only at the new front activity.
            Intent next = shadowOf(current.get()).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            ActivityController<? extends Activity> previous = current;
            start(next.getComponent().getClassName(), next);
            // An activity that stays unfinished is left alive behind the new one, as in a back
            // stack.
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
        }
        Shots.idleUntil(() -> false, 500);
    }
}
