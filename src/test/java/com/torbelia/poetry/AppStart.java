package com.torbelia.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.ui.activity.PoetryListActivity;
import com.torbelia.poetry.ui.activity.SignInActivity;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import service.PoetryService;

/**
 * Starts the app under Robolectric as a new user would: the stub poetry service comes up, the
 * launcher activity starts, then every activity it asks for, last asked first, as Android stacks
 * them, and the launcher comes back to the front; each screen is printed and the last one saved as
 * target/screenshot.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** One stub service a JVM: the app reads its address once. */
    public static PoetryService SERVICE = startService();

    private static PoetryService startService() {
        try {
            PoetryService service = PoetryService.start(0, Paths.get("stubs/service/poetry-data.txt"));
            System.setProperty("poetry.service.url", service.baseUrl());
            return service;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void run() throws Exception {
        Activity list = launch(true);
        File file = new File("target/screenshot.png");
        screenshot(list, file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Launches the launcher activity and plays the activities it starts; returns the launcher. */
    public static PoetryListActivity launch(boolean print) throws Exception {
        resetStatics();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PoetryListActivity.class);
        ActivityController<PoetryListActivity> controller = Robolectric.buildActivity(PoetryListActivity.class, launcher).setup();
        PoetryListActivity list = controller.get();
        show(list, print);
        Deque<Intent> started = new ArrayDeque<>();
        drain(started);
        boolean covered = !started.isEmpty();
        if (covered) {
            controller.pause().stop();
        }
        while (!started.isEmpty()) {
            Intent intent = started.removeLast();
            Activity next = start(intent);
            show(next, print);
            if (next instanceof SignInActivity) {
                next.findViewById(R.id.twitter_login_button).performClick();
            }
            awaitFinish(next);
            shadowOf(list).receiveResult(intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
            drain(started);
        }
        if (covered) {
            // The activities on top are gone: the launcher comes back to the front.
            controller.restart().resume();
        }
        idle();
        show(list, print);
        return list;
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName(), true, AppStart.class.getClassLoader());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the activity finishes, giving background tasks up to 30 s. */
    public static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drain(Deque<Intent> started) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
    }

    /** Clears what the app and its stand-ins keep in static fields between tests of one JVM. */
    public static void resetStatics() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDbHelper", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabase", null);
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
        PoetryListFragment.mPoetryNum = 0;
        PoetryListFragment.nTenRecord = 1;
        FirebaseAuth.getInstance().signOut();
    }

    /** Prints the activity's class, title, the texts it shows and its list rows. */
    public static void show(Activity activity, boolean print) {
        idle();
        if (!print) {
            return;
        }
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            ListAdapter adapter = listView.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(adapter.getView(i, null, listView), row);
                out.append("  - ").append(row.toString().trim()).append("\n");
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append("  ").append(text.toString().trim().replace("\n", " / ")).append("\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
