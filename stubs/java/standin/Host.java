/*
 * Stand-in for the part of the Android system that Robolectric leaves out: the activity manager
 * (back stack, intent flags, results, the running task) and a device with OpenGL ES 2.0 whose GL
 * thread runs the GL views' renderers. It is also the README's start program.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the part of the Android system that Robolectric leaves out: it plays the activity
 * manager for the app (starts the activities the app asks for, keeps the task's back stack, honours
 * CLEAR_TOP, SINGLE_TOP and REORDER_TO_FRONT, hands results back, reports the running task) and
 * declares a device with OpenGL ES 2.0, whose GL views get their surface when their window shows and
 * whose GL thread runs their renderers (on the main looper, without EGL; Robolectric's GLES20 calls
 * do nothing). Tests drive the app through it.
 *
 * Run as a program (the README's start command), it brings up the stand-ins on this machine,
 * launches the manifest's launcher intent, runs the main looper until the login screen shows and
 * prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    private static final String PACKAGE = "com.garmelin.ssm";

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private static final List<Entry> stack = new ArrayList<>();
    /** Intents for activities outside the app (a browser, say), in the order they were started. */
    public static final List<Intent> external = new ArrayList<>();
    /** The GL views whose surface was created, with the size their renderer was last given. */
    private static final Map<GLSurfaceView, int[]> glViews = new WeakHashMap<>();

    /** Clears the host's state; Robolectric gives every test a new application. */
    public static void reset() {
        stack.clear();
        external.clear();
        glViews.clear();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x00020000;
        shadowOf(activityManager()).setDeviceConfigurationInfo(info);
        updateTasks();
    }

    /** Starts the app as the launcher does and runs it until nothing is left to do. */
    public static Activity launch() {
        reset();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        start(intent, null, -1);
        return settle(1500);
    }

    /** Runs the main looper and the activity manager for at least the given time, until quiet. */
    public static Activity settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return top();
    }

    /** Runs until the top activity is of the given class, or fails after the timeout. */
    public static <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (type.isInstance(top())) {
                return type.cast(top());
            }
        }
        throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + top());
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The activities of the task, bottom first. */
    public static List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) {
            list.add(e.controller.get());
        }
        return list;
    }

    /** Presses Back on the top activity. */
    public static Activity back() {
        top().onBackPressed();
        return settle(300);
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        IntentForResult started;
        while ((started = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            shadowOf(app()).getNextStartedActivity();
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            start(started.intent, caller, started.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                finish(stack.get(i), true);
                changed = true;
            }
        }
        if (!stack.isEmpty()) {
            runGlThread(top().getWindow().getDecorView());
        }
        if (!changed) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void start(Intent intent, Entry caller, int requestCode) {
        ComponentName component = intent.resolveActivity(app().getPackageManager());
        if (component == null || !PACKAGE.equals(component.getPackageName())) {
            external.add(intent);
            return;
        }
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || launchMode(component) == ActivityInfo.LAUNCH_SINGLE_TOP;
        Entry existing = find(component.getClassName());
        if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (top() != existing.controller.get()) {
                Entry above = stack.get(stack.size() - 1);
                above.controller.get().finish();
                // The activities in between are not resumed on the way down.
                finish(above, stack.get(stack.size() - 2) == existing);
            }
            if (singleTop) {
                existing.controller.newIntent(intent);
                return;
            }
            existing.controller.get().finish();
            finish(existing, true);
        } else if (existing != null && ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || (singleTop && existing.controller.get() == top()))) {
            if (existing.controller.get() != top()) {
                stack.get(stack.size() - 1).controller.pause().stop();
                stack.remove(existing);
                stack.add(existing);
                existing.controller.restart();
            } else {
                existing.controller.pause();
            }
            existing.controller.newIntent(intent).resume();
            updateTasks();
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
                    new Intent(intent).setComponent(component));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Entry entry = new Entry(controller, requestCode >= 0 ? caller : null, intent, requestCode);
        stack.add(entry);
        updateTasks();
        controller.create().start().postCreate(null).resume();
        createGlSurfaces(controller.get().getWindow().getDecorView());
        controller.visible().topActivityResumed(true);
        if (below != null && stack.contains(below) && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private static void finish(Entry entry, boolean resumeNext) {
        if (!stack.contains(entry)) {
            return;
        }
        boolean wasTop = entry == stack.get(stack.size() - 1);
        stack.remove(entry);
        updateTasks();
        Activity activity = entry.controller.get();
        if (entry.caller != null && stack.contains(entry.caller)) {
            shadowOf(entry.caller.controller.get()).receiveResult(entry.intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop) {
            entry.controller.pause();
            if (!stack.isEmpty() && resumeNext) {
                ActivityController<? extends Activity> next = stack.get(stack.size() - 1).controller;
                next.restart().resume();
            }
        }
        entry.controller.stop().destroy();
    }

    /**
     * The window manager's part for GL views: their surface is created as the window shows, before
     * what the activity posted to its views runs; then the GL thread's first call to the renderer.
     */
    private static void createGlSurfaces(View view) {
        if (view instanceof GLSurfaceView) {
            SurfaceHolder holder = ((GLSurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            if (renderer != null) {
                // Android's GL thread passes a live GL10 and EGLConfig; here both are null, so the
                // renderer gets nothing to call.
                renderer.onSurfaceCreated(null, null);
                glViews.put((GLSurfaceView) view, new int[2]);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createGlSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The GL thread's part for the shown window's GL views: the renderer learns the view's size
     * when it is laid out or changes, and draws a frame as the render mode asks.
     */
    private static void runGlThread(View view) {
        if (view instanceof GLSurfaceView && glViews.containsKey(view) && view.isShown() && view.getWidth() > 0) {
            GLSurfaceView glView = (GLSurfaceView) view;
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
            int[] size = glViews.get(glView);
            if (size[0] != glView.getWidth() || size[1] != glView.getHeight()) {
                size[0] = glView.getWidth();
                size[1] = glView.getHeight();
                renderer.onSurfaceChanged(null, size[0], size[1]);
            }
            // A view in RENDERMODE_WHEN_DIRTY never draws here, while Android's GL thread draws
            // after each size change and on requestRender.
            if (glView.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                renderer.onDrawFrame(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                runGlThread(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Entry find(String className) {
        for (Entry e : stack) {
            if (e.controller.get().getClass().getName().equals(className)) {
                return e;
            }
        }
        return null;
    }

    private static int launchMode(ComponentName component) {
        try {
            return app().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private static void updateTasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).controller.get().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf(activityManager()).setTasks(tasks);
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The texts the screen shows, in tree order, starting with the dialog on top if one shows. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The README's start command: stand-ins up, launcher intent, run until the login screen shows. */
    @Test
    public void start() throws Exception {
        ManagementServer server = ManagementServer.start(Integer.getInteger("ssm.port", 0));
        DdnsDirectory ddns = DdnsDirectory.start(server);
        IpInstallerDevice device = IpInstallerDevice.start(server);
        try {
            Activity activity = launch();
            long end = System.currentTimeMillis() + 10000;
            while (!activity.getClass().getSimpleName().equals("LoginActivity")
                    && !activity.getClass().getSimpleName().equals("ServerAddActivity")
                    && System.currentTimeMillis() < end) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                        && dialog.isShowing()) {
                    System.out.println("Dialog: " + texts());
                    ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                }
                activity = settle(200);
            }
            System.out.println("Management server stand-in on 127.0.0.1:" + server.getPort());
            System.out.println("Activity: " + activity.getClass().getName());
            for (String text : texts()) {
                System.out.println("  " + text);
            }
        } finally {
            device.stop();
            ddns.stop();
            server.stop();
        }
    }
}
