/*
 * Provides the shared harness for the app tests under Robolectric. Before each test it starts a
 * fresh Backend and registers Picasso's content provider; after each test it closes every
 * MainActivity that launch recorded, then stops that backend. Tests start the app through
 * startFresh or startWithConsent, which both go through launch. They then drive it with waitFor
 * and settle, which keep running the main looper in real time until a condition holds. The view
 * helpers collect visible texts recursively so assertions compare what a user would read, and
 * screenshot renders the window to a PNG file.
 */
package com.apps.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apps.main.sdk.singleton.GlobalSingleton;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** Starts the backend replacement for each test and drives the app under Robolectric as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Replaced by startBackend before every test; subclasses read it and add names of failing
     * requests through it.
     */
    protected Backend backend;
    /**
     * Static so the static launch helper can record controllers; stopBackend drains and clears it
     * after each test, so it only holds the current test's activities.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Registers Picasso's content provider with the test environment before any activity is
        // launched.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopBackend() {
        // the activities leave EventBus, as on a real close
        for (ActivityController<MainActivity> controller : started) {
            // Closing can throw when the test already finished or destroyed the activity; the
            // exception is swallowed so the remaining controllers still close and the backend
            // still stops.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
            }
        }
        // Needed because the list is static and would otherwise carry this test's controllers into
        // the next one.
        started.clear();
        backend.stop();
    }

    public static MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper (where Volley answers arrive) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // 20 seconds of wall-clock time; the condition is checked before each slice, so one
        // already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // Advances the paused main looper by 50 ms and runs what falls due, then sleeps 20 ms
            // of real time so background threads can post their results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Lets queued work and answers in flight settle. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // The condition depends only on time, so this always waits about 1.5 s and never reaches
        // the 20 s timeout.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A fresh install: the consent screen comes first. */
    public static MainActivity startFresh() {
        MainActivity activity = launch();
        settle();
        return activity;
    }

    /** A start after the consent was given: waits for today's games. */
    public static MainActivity startWithConsent() {
        // Stores 1 under "consent" plus the package name, the same key the consent tests read
        // back, so launch skips the consent screen.
        GlobalSingleton.setIntPersistant(1, "consent" + RuntimeEnvironment.getApplication().getPackageName(),
                RuntimeEnvironment.getApplication());
        MainActivity activity = launch();
        // Waits for the games fragment, then settles so the answers that follow it also arrive
        // before the test goes on.
        waitFor(() -> top(activity) instanceof com.apps.main.ui.MainGamesFragment);
        settle();
        return activity;
    }

    public static Fragment top(MainActivity activity) {
        // Null while nothing is in the container, for example when the app starts offline.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts the user sees under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do any of its descendants.
        if (view.getVisibility() != View.VISIBLE)
            return out;
        // Empty texts are skipped, so blank labels never appear in the returned list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The row of a list that shows the text. */
    public static View rowWith(ViewGroup list, String text) {
        // Only direct children are tried, and the text must equal one of a row's collected texts
        // exactly.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** Draws the activity's window into target/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Clamped to at least 1×1 because createBitmap rejects a zero width or height, which a
        // window not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; an existing file with the same name is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
