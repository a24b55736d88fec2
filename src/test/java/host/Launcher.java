package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a start: launches one activity as a launcher would, runs the main looper for
 * some seconds while following the activities that the app itself starts (the top one's window has
 * the focus, as for a remote's keys) and answering their permission requests as the system does
 * (the app's services run through {@link ServiceHost}), then prints the top activity with its
 * visible texts and writes a PNG of its window. Everything after the launch is the app's own code.
 */
public final class Launcher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();

    /** Launches {@code -Dactivity} (or the given launcher activity) and returns the top activity at the end. */
    static Activity launch(String launcherActivity, String category) throws Exception {
        Launcher launcher = new Launcher();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(System.getProperty("activity") == null ? category : Intent.CATEGORY_DEFAULT);
        intent.setClassName(app, System.getProperty("activity", launcherActivity));
        // A web link that the system hands to the activity named by -Dactivity: -Ddata=URI.
        if (System.getProperty("data") != null) intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(System.getProperty("data")));
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        launcher.start(intent);
        long seconds = Long.getLong("seconds", 8);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            launcher.follow(app);
        }
        waitForAsyncTasks();
        Activity top = launcher.top();
        report(top);
        return top;
    }

    /** Builds each activity that the app started since the last look, and drops the finished ones. */
    private void follow(Application app) throws Exception {
        // Robolectric hands out the last started first: start them in the order the app did (a back stack's top last).
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
        for (Intent next : started) {
            if (next.getComponent() == null) {
                System.out.println("[host] not an activity of the app: " + next);
                continue;
            }
            start(next);
        }
        for (int i = 0; i < stack.size(); i++) answerPermissions(app, stack.get(i).get());
        ServiceHost.stopSelfStopped();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                stack.remove(i).pause().stop().destroy();
                if (i == stack.size() && i > 0) stack.get(i - 1).restart().start().resume().windowFocusChanged(true);
            }
        }
    }

    /** As the system does: a permission that the manifest doesn't ask for is denied at once; one it asks for, the user allows. */
    public void answerPermissions(Application app, Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) return;
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            boolean granted = declared != null && Arrays.asList(declared).contains(permission);
            if (granted) shadowOf(app).grantPermissions(permission);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("[host] permission " + permission + (granted ? " granted" : " denied: the manifest doesn't ask for it"));
        }
        // The answer comes back as the result of the request's activity, which also ends the request.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions), Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[host] starting " + type.getName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().windowFocusChanged(false);
        stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** MediaRouteButton and others load in AsyncTasks: let them end before the window is read. */
    static void waitForAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void report(Activity top) throws Exception {
        if (top == null) {
            System.out.println("[host] no activity is open");
            return;
        }
        System.out.println("[host] top activity: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("[host]   " + text);
        String png = System.getProperty("png", "target/start.png");
        int width = root.getWidth() > 0 ? root.getWidth() : top.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : top.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A loaded image fades in over its placeholder from the first frame that draws it, as on a
        // screen that draws all along: draw one frame, let the fade's time pass, then draw the one written.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] window written to " + png);
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
