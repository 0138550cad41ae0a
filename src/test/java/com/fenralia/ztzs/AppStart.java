package com.fenralia.ztzs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenralia.common.common.AppUrls;
import com.fenralia.haofang.statsdk.statis.StatisProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=AppStart).
 * Starts the server stand-in, launches WelcomeActivity as the launcher would and follows each
 * screen the app opens until none follows (the login screen, waiting for a person), printing each
 * screen and saving it to target/screens/ as a PNG, or as a view-tree dump where Robolectric
 * cannot draw (its native graphics have no Linux Arm build).
 */
@RunWith(AppStart.Runner.class)
public class AppStart {

    /**
     * The runner exists only for its static initializer, which runs when the class loads and so
     * before the inherited runner reads any configuration. The property set there therefore
     * applies to the whole run.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            // Any Linux whose os.arch is not amd64 or x86_64 counts here, for example aarch64.
            // Every other OS and architecture gets NATIVE.
            boolean linuxArm = System.getProperty("os.name").startsWith("Linux")
                    && !System.getProperty("os.arch").matches("amd64|x86_64");
            // A graphics mode given on the command line wins, because the property is only filled
            // in when it is absent.
            if (!linuxArm && System.getProperty("robolectric.graphicsMode") == null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /**
     * The path is relative to the working directory. A later run overwrites files that have the
     * same name.
     */
    private final File dir = new File("target/screens");
    /**
     * Numbers the screens across one run so the file names sort in visit order, e.g.
     * "1-WelcomeActivity" and then "2-LoginActivity".
     */
    private int count;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("server stand-in: " + server.url());
        // AppUrls gets the base URL with a trailing slash, while the stats proxy gets the full
        // "/stats" path.
        AppUrls.setServerUrl(server.url() + "/");
        StatisProxy.setServerUrl(server.url() + "/stats");
        Application app = RuntimeEnvironment.getApplication();
        // as on a device where the permissions the splash asks for were granted
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        dir.mkdirs();

        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        // The loop ends once a polling round passes without any new activity being started.
        while (next != null) {
            // Each followed intent must name its component explicitly, because the activity class
            // is loaded by that class name.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            save(screen);
            // Cleared so that the polling loop below only stops on an activity started after this
            // screen was set up.
            next = null;
            // the splash waits 1 s, then the upgrade check answers
            for (int i = 0; i < 100 && next == null; i++) {
                // Each pass moves the looper clock 100 ms and sleeps 20 ms of real time so
                // background threads can post their replies. 100 passes allow 10 s of looper time,
                // which covers the 1 s splash delay.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // Taking the intent removes it from the shadow's queue, so each started activity
                // is followed once.
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        System.out.println("waiting for a person on the last screen");
        server.stop();
    }

    private void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        String name = ++count + "-" + screen.getClass().getSimpleName();
        File file;
        // Asks which mode is actually configured for this run rather than rereading the system
        // property.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            file = new File(dir, name + ".png");
            // The bitmap takes the decor view's laid-out size, so the PNG covers the whole window,
            // decorations included.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } else {
            file = new File(dir, name + ".txt");
            PrintWriter out = new PrintWriter(file, "UTF-8");
            dump(root, "", out);
            out.close();
        }
        System.out.println("screen " + count + ": " + screen.getClass().getSimpleName() + " -> " + file.getPath());
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Each level of depth
     * adds two spaces of indent.
     */
    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Only positive ids are printed, so views with NO_ID print without an id.
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException generated) {
                id = " #" + view.getId();
            }
        }
        // TextView subclasses such as buttons and edit fields also print their current text in
        // quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
