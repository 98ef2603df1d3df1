/*
 * Runs StopActivity under Robolectric. The start methods build a view intent on a tour file,
 * register each stop's WAV length with the shadow media player, clear JVM-wide singletons, install
 * Picasso's provider, a location permission and a bound TriggeringService, then build, set up and
 * idle the activity. run() follows that path using system properties, then prints what is shown
 * and writes a PNG. Held is a persistence that blocks source lookups made off the main thread
 * until it is released. idle advances the main looper so that posted and delayed work runs after
 * an action.
 */
package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts StopActivity under Robolectric on a TourML file and a stop id, prints
 * the action bar's title and the texts on screen, and saves a screenshot.
 * <p>
 * {@code mvn -B test -Dtest=AppHost -Dtour=path/to/tour.xml -Dstop=s1 [-Dshot=target/screen.png]}
 * <p>
 * Tests use {@link #start(File, String)} and {@link #idle()} the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Binder of the service made by the latest start; tests reach the triggering service through
     * it, and each start replaces it.
     */
    public static TriggeringService.TriggeringBinder triggering;

    @Test
    public void run() throws Exception {
        // Without -Dtour, tour.xml is looked up relative to the working directory.
        File tour = new File(System.getProperty("tour", "tour.xml"));
        // Native graphics start here, not in two of the app's threads at once.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Without -Dstop the id is null and the intent carries no stop id.
        ActivityController<StopActivity> controller = start(tour, System.getProperty("stop"));
        StopActivity activity = controller.get();
        System.out.println("action bar title: " + title(activity));
        System.out.println("texts on screen:");
        printTexts(activity.getWindow().getDecorView(), "  ");
        File shot = new File(System.getProperty("shot", "target/screenshot.png"));
        screenshot(activity, shot);
        System.out.println("screenshot: " + shot.getAbsolutePath());
        // True when the activity ended itself during setup instead of staying on screen.
        System.out.println("finishing: " + activity.isFinishing());
    }

    /** Starts StopActivity the way the launcher does, with the host's parts (Picasso's provider). */
    public static ActivityController<StopActivity> start(File tour, String stopId) {
        return start(intent(tour, stopId));
    }

    public static Intent intent(File tour, String stopId) {
        // The tour reaches the activity as the intent's data, a file URI built from the absolute
        // path, so relative paths work.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(tour.getAbsoluteFile()));
        intent.setClassName("com.aldenor.orpheodroidui", StopActivity.class.getName());
        if (stopId != null) intent.putExtra(StopFragment.ARG_STOP_ID, stopId);
        return intent;
    }

    public static ActivityController<StopActivity> start(Intent intent) {
        return start(intent, null);
    }

    /** As {@link #start(Intent)}, with the stop's fragment using the given persistence, if any. */
    public static ActivityController<StopActivity> start(Intent intent, IDataPersistence persistence) {
        Application app = RuntimeEnvironment.getApplication();
        // Done before the activity is built, so the audio lengths are known when the stop sets up
        // its player; an intent without data skips this step.
        if (intent.getData() != null) registerAudio(app, new File(intent.getData().getPath()));
        resetSingletons();
        // PicassoProvider supplies the context that Picasso.get() uses to build a new singleton
        // after resetSingletons cleared the old one.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldenor.orpheodroidui.com.squareup.picasso");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The service is created directly and its binder handed to the shadow application, so the
        // activity's bindService gets this binder.
        triggering = (TriggeringService.TriggeringBinder) Robolectric.setupService(TriggeringService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TriggeringService.class), triggering);
        ActivityController<StopActivity> controller = Robolectric.buildActivity(StopActivity.class, intent);
        // Registered before setup, so the callback replaces the fragment's persistence as soon as
        // the fragment is created. false limits it to the activity's own fragment manager, not
        // child fragment managers.
        if (persistence != null) {
            controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                    if (fragment instanceof StopFragment) set(fragment, StopFragment.class, "dataPersistence", persistence);
                }
            }, false);
        }
        controller.setup();
        idle();
        return controller;
    }

    /** Robolectric's MediaPlayer plays what it is told about: each stop's audio (WAV), for its length. */
    static void registerAudio(Application app, File file) {
        try {
            // Any failure (no tour, an audio source that is not a readable WAV, a URI that is not
            // a file) ends the whole loop, so stops after the failing one get no entry.
            var tour = TourMLManager.getInstance().loadTour(file);
            for (var stop : tour.getStopList()) {
                var source = TourMLManager.getInstance().getSource(tour, stop, "audio");
                if (source == null) continue;
                File wav = new File(URI.create(source.getUri()));
                var format = AudioSystem.getAudioFileFormat(wav);
                // The entry is keyed by the file's name under the app's external files "assets"
                // folder, not by the tour's own path.
                var local = new File(app.getExternalFilesDir(null), "assets/" + wav.getName());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(
                        (int) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate()), 0));
            }
        } catch (Exception e) {
            // no tour, or not a WAV
        }
    }

    /** Lets background work and posted work (Picasso batches by 200 ms) finish. */
    public static void idle() {
        // Five rounds of 60 ms real sleep, for worker threads, each followed by 300 ms of looper
        // time for posted and delayed work: 1.5 s of looper time in all.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** The current tour and Picasso's singleton live as long as the JVM: each start begins without them. */
    static void resetSingletons() {
        set(TourMLManager.getInstance(), TourMLManager.class, "currentTour", null);
        set(TourMLManager.getInstance(), TourMLManager.class, "currentApplication", null);
        set(null, Picasso.class, "singleton", null);
    }

    /**
     * Writes a field by reflection; a null owner is used for static fields. A field that does not
     * exist fails at once with IllegalStateException.
     */
    private static void set(Object owner, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sources asked for off the main thread wait until {@link #release()}: meanwhile a test leaves the screen. */
    public static class Held implements IDataPersistence {
        /**
         * One-shot gate: once release opens it, later lookups pass straight through.
         */
        private final CountDownLatch gate = new CountDownLatch(1);
        /**
         * Copy-on-write because worker threads add to the list while the test thread iterates over
         * it in release.
         */
        private final List<Thread> threads = new CopyOnWriteArrayList<>();
        private final IDataPersistence files = new DataFilesPersistence(RuntimeEnvironment.getApplication());

        @Override
        public void getSourceByUri(String uri, PersistenceHandler handler) {
            // The main thread never waits, since blocking it would stall the looper that the test
            // idles.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                threads.add(Thread.currentThread());
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            files.getSourceByUri(uri, handler);
        }

        /** Lets the sources load and the threads that asked for them end; returns what those threw. */
        public List<Throwable> release() throws InterruptedException {
            List<Throwable> thrown = new CopyOnWriteArrayList<>();
            // Handlers are set before the gate opens, so an exception a thread throws after waking
            // is recorded.
            for (Thread thread : threads) thread.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
            gate.countDown();
            // Each thread gets up to 5 s. A thread still running after that is left alone, and
            // what it throws later can still be added to the returned list.
            for (Thread thread : threads) thread.join(5000);
            return thrown;
        }
    }

    public static CharSequence title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
    }

    static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            // With no loaded URL, the HTML given to loadDataWithBaseURL is printed instead, so the
            // output can be a whole page.
            if (url == null && shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                url = shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
            System.out.println(indent + "WebView: " + url);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Only the frame loop, which does not draw here, moves the drawing time on: views that
        // slide in (a list's rows) are drawn again at later drawing times until they rest.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // At most ten more frames, each one second of looper time later, stopping as soon as no
        // view in the tree has an animation set.
        for (int frame = 0; frame < 10 && animating(root); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG output is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Checks the view and then each child in depth-first order, stopping at the first view with an
     * animation.
     */
    private static boolean animating(View view) {
        if (view.getAnimation() != null) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (animating(group.getChildAt(i))) return true;
        }
        return false;
    }
}
