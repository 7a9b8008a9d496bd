package de.dalnotra.smartcapture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowDialog;

import com.iuk.software.capture.R;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import de.dalnotra.smartcapture.ui.StartActivity;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.liveScan.DSLiveScanProviderBuilder;
import de.valvono.provider.liveScan.LiveScanProvider;
import de.valvono.utils.ImageUtils;
import de.valvono.Services;
import de.valvono.base.AppLifecycleCallbacks;
import nativecore.CoreConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts the launcher activity, follows the activities it opens,
 * types into and clicks the views of the screen that shows.
 */
public class AppDriver {

    public static final String USER = "12-3456789-0";
    public static final String PASSWORD = "secret123";

    public Activity activity;
    /** The last intent the app started for another app (a mail, a chooser, a store page). */
    public Intent outside;
    private ActivityController<? extends Activity> controller;

    /** Starts the launcher activity, as a device does after a tap on the app's icon. */
    public AppDriver start() {
        freshProcess();
        changeConfigAfterEachCopy();
        // Frames run only as the clock moves on, as on a device: a layout listener that sets
        // layout params on every pass would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // The user has allowed what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        return follow();
    }

    /**
     * Changes one value of the shipped config/app-config.json where the core reads it. Holds for
     * the starts that follow.
     */
    public AppDriver config(String section, String name, Object value) {
        changedConfig.computeIfAbsent(section, key -> new HashMap<>()).put(name, value);
        return this;
    }

    private final Map<String, Map<String, Object>> changedConfig = new HashMap<>();

    /**
     * The app copies its assets as each activity is created and resumed, then hands the event on
     * to its lifecycle delegate (the core's): the changed values are written into the copy between.
     */
    private void changeConfigAfterEachCopy() {
        Application app = RuntimeEnvironment.getApplication();
        final Object delegate = ReflectionHelpers.getField(app, "lifecycleDelegate");
        ReflectionHelpers.setField(app, "lifecycleDelegate", Proxy.newProxyInstance(AppDriver.class.getClassLoader(),
                new Class<?>[]{AppLifecycleCallbacks.class}, (proxy, method, args) -> {
                    changeConfig();
                    try {
                        return method.invoke(delegate, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    private void changeConfig() throws Exception {
        Path file = CoreConfig.sdkPath() == null ? null : Paths.get(CoreConfig.sdkPath(), "assets", "config", "app-config.json");
        if (changedConfig.isEmpty() || file == null || !Files.isRegularFile(file)) {
            return;
        }
        JSONObject config = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        for (Map.Entry<String, Map<String, Object>> section : changedConfig.entrySet()) {
            for (Map.Entry<String, Object> value : section.getValue().entrySet()) {
                config.getJSONObject(section.getKey()).put(value.getKey(), value.getValue());
            }
        }
        Files.write(file, config.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A device starts the app in a new process, while the tests share one JVM: the static state of
     * the app's classes (in target/classes) is set up anew, as is the app's LocalBroadcastManager.
     * Enums are left as they are (new constants would not be the ones valueOf hands out).
     */
    private static void freshProcess() {
        try {
            Path classes = Paths.get(StartActivity.class.getResource("StartActivity.class").toURI())
                    .getParent().getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(classes.resolve("de"))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = classes.relativize(file).toString();
                    if (name.endsWith(".class")) {
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                                StartActivity.class.getClassLoader());
                        if (!type.isEnum()) {
                            renew(type);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The new process creates the application anew: its constructor takes the settings bridge
        // (now a new one) as lifecycle delegate, and onCreate registers it and hands it the context.
        Application app = RuntimeEnvironment.getApplication();
        app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) app);
        ReflectionHelpers.setField(app, "lifecycleDelegate", Services.getSettings());
        app.onCreate();
    }

    /** Clears the class's static fields and runs its static initializer again. */
    private static void renew(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.isSynthetic() && !field.getName().startsWith("__")) {
                field.setAccessible(true);
                field.set(null, field.getType().isPrimitive()
                        ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
            }
        }
        try {
            type.getDeclaredMethod("__staticInitializer__");
        } catch (NoSuchMethodException e) {
            return;
        }
        RobolectricInternals.performStaticInitialization(type);
    }

    /** Lets the main looper run, then moves on to each activity that the shown one started. */
    public AppDriver follow() {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // As on a device, the shown activity pauses, the next comes up, then the first stops.
                ActivityController<? extends Activity> previous = controller.pause();
                controller = Robolectric.buildActivity(type, next).setup();
                activity = controller.get();
                previous.stop();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next != null) {
            outside = next;
        }
        return this;
    }

    /**
     * Runs the main looper frame by frame, as a display does, for 100 ms and on while work is due
     * (at most 1 s). Each frame lifts the sync barrier of the layout pass it runs, which holds back
     * what was posted after it: a layout listener of the login screens asks for a new pass each time.
     */
    public static void idle() {
        long start = SystemClock.uptimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        } while (SystemClock.uptimeMillis() - start < 100
                || (hasDueWork() && SystemClock.uptimeMillis() - start < 1000));
    }

    /** Waits until the threads the app started (new Thread) have ended. */
    public static void awaitBackground() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join();
            }
        }
    }

    /** Whether a message that is due waits in the main queue (behind a layout pass's barrier). */
    private static boolean hasDueWork() {
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (message.getTarget() != null && message.getWhen() <= SystemClock.uptimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /** The fragment in the activity's content frame. */
    public Fragment screen() {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public <T extends View> T view(int id) {
        T view = (T) activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + activity.getResources().getResourceName(id)
                    + " on " + screen());
        }
        return view;
    }

    public AppDriver type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    public AppDriver click(int id) {
        view(id).performClick();
        return follow();
    }

    /** Taps the toolbar's menu item. */
    public AppDriver menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        return follow();
    }

    /** Opens the side menu's entry with that title. */
    public AppDriver sideMenu(String title) {
        Menu menu = ((NavigationView) view(R.id.left_drawer_inner)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        return follow();
    }

    /** The alert shown last, if it still shows. */
    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog that shows. */
    public AppDriver dialogButton(int which) {
        dialog().getButton(which).performClick();
        return follow();
    }

    /** Lets that much time pass with the app in front, frame by frame. */
    public AppDriver pass(Duration time) {
        long end = SystemClock.uptimeMillis() + time.toMillis();
        while (SystemClock.uptimeMillis() < end) {
            idle();
        }
        return follow();
    }

    /** Leaves the app (home button): the activity in front stops. */
    public AppDriver leave() {
        controller.pause().stop();
        return this;
    }

    /** Leaves the app (home button) for that long on the clock, then brings it back to the front. */
    public AppDriver background(Duration away) {
        controller.pause().stop();
        ShadowSystemClock.advanceBy(away);
        controller.restart().resume();
        return follow();
    }

    /** Starts the app again and signs the registered user in on the screen that asks (login or lock). */
    public AppDriver login() {
        if (start().activity.findViewById(R.id.username_edit_text) != null) {
            type(R.id.username_edit_text, USER);
        }
        return type(R.id.password_edit_text, PASSWORD).click(R.id.login_button);
    }

    /**
     * Keeps a new draft of that many pages as the capture screens make it: a document is created,
     * each page is a photo taken (page i in plain colour draftColour(i)) and added, then it is saved.
     */
    public DSDocument draft(int pages) {
        DocumentProvider documents = new DocumentProviderBuilder().build();
        DSDocument document = documents.createDocument();
        documents.setCurrentDocumentId(document.getId());
        LiveScanProvider camera = new DSLiveScanProviderBuilder().build();
        for (int i = 0; i < pages; i++) {
            Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            photo.eraseColor(draftColour(i));
            camera.processCapturedImage(ImageUtils.bitmapToMat(photo));
            documents.createPage();
        }
        documents.saveDocument(document);
        return document;
    }

    public static int draftColour(int page) {
        return Color.rgb(60 * page, 120, 200);
    }

    /** First start: accepts the terms of use, opens the registration and registers a new user. */
    public AppDriver register() {
        start().click(R.id.acceptButton).click(R.id.register_button);
        return type(R.id.healthInsuranceNumber, USER).type(R.id.password_edit_text, PASSWORD)
                .type(R.id.password_repeat_edit_text, PASSWORD).click(R.id.register_button);
    }
}
