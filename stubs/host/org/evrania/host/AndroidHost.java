/*
 * Host stand-in: runs the app under Robolectric the way Android runs it. It starts the launcher
 * activity that the manifest names (Robolectric has already created the Application from the
 * manifest), runs the main looper, starts each activity and service the app starts, finishes
 * what the app finishes and hands results back, and keeps the stack of running activities. Launch
 * behaviour as on a device: FLAG_ACTIVITY_FORWARD_RESULT hands the starter's result target and
 * request code to the started activity; an activity started with FLAG_ACTIVITY_NO_HISTORY is
 * finished once another one covers it; FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK
 * finishes every other activity; a singleTask activity that runs gets the intent (onNewIntent)
 * and the activities above it are finished.
 * Each start is a fresh process: the app's process-wide singletons that Robolectric keeps between
 * runs in one JVM are reset first.
 */
package org.evrania.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.evrania.bl.BusinessLogic;
import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.ui.BillsOpenEditActivity;
import org.evrania.business.main.ui.SplashScreenActivity;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AndroidHost {

    /** Set to print each activity as it starts. */
    public static boolean verbose;

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The intents the results are asked for under, as the starter sent them (before resolving): an
     * activity's own start intent, or for a forwarded result the one its starter was started with.
     */
    private final List<Intent> intents = new ArrayList<>();
    /** The activity each one's result goes to, if it is still running then. */
    private final List<Activity> resultTos = new ArrayList<>();
    /** Started services that have not stopped yet. */
    private final List<Service> services = new ArrayList<>();
    private long lastStep;

    private AndroidHost() {
    }

    /** Starts the app from its launcher and runs it until it settles. */
    public static AndroidHost launch() {
        freshProcess();
        // A phone is used by touch: no view takes the focus unless the app or the user gives it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AndroidHost host = new AndroidHost();
        host.installProviders();
        Intent launcher = host.application.getPackageManager()
                .getLaunchIntentForPackage(host.application.getPackageName());
        host.start(launcher, -1);
        host.settle();
        return host;
    }

    private static void freshProcess() {
        Connectivity connectivity = Connectivity.getConnectivity();
        if (ReflectionHelpers.getField(connectivity, "context") != null) {
            connectivity.removeAllListeners();
        }
        LocalBroadcastManager old = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        keepBusinessLogic(old);
        ReflectionHelpers.setStaticField(EventBus.class, "bus", new Bus());
        // No bill editor has been opened in the new process yet.
        BillsOpenEditActivity.ndsSwitch = null;
        registerSubscribers(SplashScreenActivity.class);
    }

    /**
     * The new process's broadcast manager, bound to this application (a context left over from an
     * earlier run must not bind it). A restart keeps what the managed side and the firm's server
     * hold (one business logic per application, see BusinessLogic.start): its peer, registered
     * with the old process's manager, is registered with the new one.
     */
    private static void keepBusinessLogic(LocalBroadcastManager old) {
        Application application = RuntimeEnvironment.getApplication();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(application);
        BusinessLogic bl = BusinessLogic.get();
        if (old == null || bl == null || ReflectionHelpers.getField(bl, "application") != application) {
            return;
        }
        BroadcastReceiver peer = ReflectionHelpers.getField(bl, "peer");
        Map<BroadcastReceiver, List<Object>> receivers = ReflectionHelpers.getField(old, "mReceivers");
        for (Object record : receivers.getOrDefault(peer, new ArrayList<>())) {
            manager.registerReceiver(peer, ReflectionHelpers.<IntentFilter>getField(record, "filter"));
        }
    }

    /**
     * Robolectric instruments the splash (for its native n_onCreate) and keeps each method's
     * original body in a private copy that carries the method's annotations too; Otto refuses a
     * private @Subscribe method. So the bus's handler cache gets the class's own public
     * subscribers, as Otto finds them on the class the app was built with.
     */
    @SuppressWarnings("unchecked")
    private static void registerSubscribers(Class<?> type) {
        Map<Class<?>, Set<Method>> subscribers = new HashMap<>();
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && Modifier.isPublic(method.getModifiers())) {
                subscribers.computeIfAbsent(method.getParameterTypes()[0], key -> new HashSet<>()).add(method);
            }
        }
        try {
            Class<?> finder = Class.forName("com.squareup.otto.AnnotatedHandlerFinder");
            ((Map<Class<?>, Object>) ReflectionHelpers.getStaticField(finder, "PRODUCERS_CACHE"))
                    .put(type, new HashMap<Class<?>, Method>());
            ((Map<Class<?>, Object>) ReflectionHelpers.getStaticField(finder, "SUBSCRIBERS_CACHE"))
                    .put(type, subscribers);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the content providers that the manifest declares, as the process start does. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    Robolectric.buildContentProvider(
                            (Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front. */
    public Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    /** Classes of the started services that have not stopped yet. */
    public List<Class<?>> services() {
        List<Class<?>> classes = new ArrayList<>();
        for (Service service : services) {
            classes.add(service.getClass());
        }
        return classes;
    }

    /** Activity classes from the bottom of the stack to the front. */
    public List<Class<?>> stack() {
        List<Class<?>> classes = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            classes.add(controller.get().getClass());
        }
        return classes;
    }

    /**
     * Runs the main looper, the started services and activities and the finishing ones until no
     * activity or service has started or finished for half a second and every started service has
     * stopped (background work posts to the looper meanwhile), or for ten seconds at most.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 10000;
        lastStep = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean busy = step();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500 && services.isEmpty()) {
                break;
            } else {
                sleep();
            }
        }
        return front();
    }

    private boolean step() {
        boolean busy = false;
        // The simulated clock keeps pace with real time, so delayed work and animations run.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastStep));
        lastStep = now;
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            runService(service);
            busy = true;
        }
        while ((service = shadowOf(application).getNextStoppedService()) != null) {
            Class<?> type = resolve(service, false);
            busy |= services.removeIf(running -> running.getClass() == type);
        }
        busy |= services.removeIf(running -> shadowOf(running).isStoppedBySelf());
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(application).getNextStartedActivityForResult()) != null) {
            start(started.intent, started.requestCode);
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(i);
                busy = true;
            }
        }
        return busy;
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type = resolve(intent, true).asSubclass(Activity.class);
        Activity resultTo = requestCode >= 0 && !stack.isEmpty() ? front() : null;
        Intent asked = intent;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && !stack.isEmpty()) {
            int starter = stack.size() - 1;
            resultTo = resultTos.set(starter, null);
            requestCode = requestCodes.set(starter, -1);
            asked = intents.get(starter);
        }
        int running = launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK ? indexOf(type) : -1;
        if (running >= 0) {
            bringToFront(running, intent);
            return;
        }
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        int left = stack.size();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        // Robolectric names the class on the intent it gets; the starter's intent stays as it was sent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
        stack.add(controller);
        requestCodes.add(requestCode);
        intents.add(asked);
        resultTos.add(resultTo);
        if (verbose) {
            System.out.println("Activity started: " + type.getName());
        }
        controller.setup();
        keepCurrentFocus(controller.get());
        if ((intent.getFlags() & clearTask) == clearTask) {
            for (int i = left - 1; i >= 0; i--) {
                resultTos.set(i, null);
                end(i);
            }
        } else if (left > 0 && (stack.get(left - 1).get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            end(left - 1);
        }
    }

    /** The running singleTask activity gets the new intent; the activities above it are finished. */
    private void bringToFront(int index, Intent intent) {
        ActivityController<? extends Activity> controller = stack.get(index);
        if (index == stack.size() - 1) {
            controller.pause();
        } else {
            while (stack.size() > index + 1) {
                end(stack.size() - 1);
            }
            controller.restart();
        }
        controller.newIntent(new Intent(intent)).resume();
    }

    private int indexOf(Class<?> type) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    private int launchMode(Intent intent) {
        return application.getPackageManager().resolveActivity(intent, 0).activityInfo.launchMode;
    }

    /**
     * On a device getCurrentFocus() is the window's focused view; Robolectric's answers only what
     * setCurrentFocus was given, so the host gives it each focus change.
     */
    private static void keepCurrentFocus(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener(
                (from, to) -> shadowOf(activity).setCurrentFocus(to));
    }

    private void finish(int index) {
        boolean wasFront = index == stack.size() - 1;
        end(index);
        if (wasFront && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Ends the activity at index; the activity its result goes to gets it, if that one still runs. */
    private void end(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Intent intent = intents.remove(index);
        Activity resultTo = resultTos.remove(index);
        Activity activity = controller.get();
        if (index == stack.size()) {
            controller.pause();
        }
        controller.stop().destroy();
        if (requestCode >= 0 && stack.stream().anyMatch(running -> running.get() == resultTo)) {
            shadowOf(resultTo).receiveResult(intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    private void runService(Intent intent) {
        Class<? extends Service> type = resolve(intent, false).asSubclass(Service.class);
        if (verbose) {
            System.out.println("Service started: " + type.getName());
        }
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
    }

    private Class<?> resolve(Intent intent, boolean activity) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = activity
                    ? application.getPackageManager().resolveActivity(intent, 0)
                    : application.getPackageManager().resolveService(intent, 0);
            name = activity ? info.activityInfo.name : info.serviceInfo.name;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses Back on the activity in front. */
    public Activity back() {
        front().onBackPressed();
        return settle();
    }

    /** The texts of the visible text views of the screen in front, top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(front().getWindow().getDecorView(), texts);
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

    /** Writes a PNG of the screen in front (needs Robolectric's NATIVE graphics mode). */
    public File screenshot(File file) throws IOException {
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
