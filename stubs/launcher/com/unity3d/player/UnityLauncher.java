package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayStoreStandIn;
import com.fenmetia.scramble.swipe.GameActivity;
import com.fenmetia.scramble.swipe.network.EventHub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command. Robolectric is the Android device: it creates GameApplication,
 * starts the services the app asks for and launches GameActivity. This class then plays the Unity
 * engine's part: it reads one command a line from standard input (post, call, wait, type, click,
 * shot, home, resume, quit, key, touch, rotate) and prints what reaches the game, and every
 * toast, dialog and notification shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = UnityLauncher.DeviceApplication.class)
public class UnityLauncher {

    /** The codes that carry the store's and the purchase check's results: the game never posts them. */
    private static final Set<Integer> RESULT_CODES = new HashSet<>(Arrays.asList(14, 4001, 4002, 4003, 4007));

    private Application app;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private ShadowActivity.IntentSenderRequest lastBuyRequest;
    private int toastCount;
    private int notificationCount;
    private final Set<Dialog> openDialogs = new HashSet<>();

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startServers();
        startServices();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        settle();
        System.out.println("started: GameActivity, " + describe(activity.findViewById(
                com.fenmetia.scramble.swipe.R.id.unity_container)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                execute(line);
            } catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            settle();
        }
        standin.PurchaseCheckServer.stop();
        standin.GameServer.stop();
    }

    private void startServers() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort", "");
        if (!proxyPort.isEmpty()) {
            standin.PurchaseCheckServer.start(Integer.parseInt(proxyPort));
        }
        String gameServer = System.getProperty("gamesdk.server", "");
        if (!gameServer.isEmpty()) {
            standin.GameServer.start(Integer.parseInt(gameServer.substring(gameServer.lastIndexOf(':') + 1)));
        }
    }

    /** GameApplication on a device that is set up before the app is created, as a real one is. */
    public static class DeviceApplication extends com.fenmetia.scramble.swipe.GameApplication {
        @Override
        public void onCreate() {
            setUpDevice(this);
            super.onCreate();
        }
    }

    private static void setUpDevice(Application app) {
        // Every run gets this same ANDROID_ID, whereas a real device has its own value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        if (!"off".equals(System.getProperty("device.store", "on"))) {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(store);
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            bind.setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", PlayStoreStandIn.class.getName()),
                    new PlayStoreStandIn());
        }
        String account = System.getProperty("device.account", "");
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        if ("off".equals(System.getProperty("device.network", "on"))) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setDefaultNetworkActive(false);
        }
    }

    /** Creates each service that the app asked to start, as the device would. */
    private void startServices() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // Services are created only in this one pass, made before the activity is built, and
            // each gets start id 1. Any service the app asks to start after this pass is never
            // created here, unlike on a device.
            Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
            System.out.println("service started: " + type.getSimpleName());
        }
    }

    private void execute(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "post":
                if (RESULT_CODES.contains(Integer.parseInt(words[1]))) {
                    System.out.println("refused: " + words[1] + " carries the store's or the purchase check's result, which the game never posts");
                    break;
                }
                EventHub.postMessage(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]), words.length > 4 ? rest(line, 4) : null);
                break;
            case "call":
                call(words);
                break;
            case "wait":
                long millis = (long) (Double.parseDouble(words[1]) * 1000);
                // A wait longer than 120 seconds only advances the main looper's clock and does
                // not sleep, so code that reads real time sees little of it pass, unlike on a
                // device.
                if (millis <= 120000) {
                    // The app's own code reads the machine's clock, which only real time moves.
                    Thread.sleep(millis);
                }
                ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
                break;
            case "type": {
                TextView field = focusedField(root());
                if (field instanceof AutoCompleteTextView) {
                    typeWithSuggestions((AutoCompleteTextView) field, rest(line, 1));
                } else {
                    field.setText(rest(line, 1));
                }
                break;
            }
            case "click": {
                View view = find(root(), rest(line, 1));
                if (view == null) throw new IllegalArgumentException("no view " + rest(line, 1));
                view.performClick();
                break;
            }
            case "shot":
                shot(words[1]);
                break;
            case "home":
                controller.pause().stop();
                break;
            case "resume":
                controller.restart().resume();
                break;
            case "quit":
                activity.finish();
                if (activity.isResumed()) controller.pause();
                controller.stop().destroy();
                break;
            case "key":
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    activity.dispatchKeyEvent(new KeyEvent(action, Integer.parseInt(words[1])));
                }
                break;
            case "touch":
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(0, 0, action, Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0);
                    activity.dispatchTouchEvent(event);
                    event.recycle();
                }
                break;
            case "rotate":
                boolean portrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
                controller.configurationChange();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** The remaining text from the n-th word on, or "" when there is none. */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    /** Enters text as a user does and prints the suggestions the field's drop-down then offers. */
    private static void typeWithSuggestions(AutoCompleteTextView field, String text) {
        field.setText(text, false);
        if (!field.enoughToFilter() || !(field.getAdapter() instanceof Filterable)) return;
        ((Filterable) field.getAdapter()).getFilter().filter(text, count -> {
            field.onFilterComplete(count);
            List<String> offered = new ArrayList<>();
            for (int i = 0; i < count; i++) offered.add(field.getAdapter().getItem(i).toString().trim());
            if (count > 0) System.out.println("suggestions: " + String.join(", ", offered));
        });
    }

    /** A public method of the activity, or a static one of the app's own classes. */
    private void call(String[] words) throws Exception {
        String name = words[1];
        Object target = activity;
        Class<?> type = activity.getClass();
        if (name.contains(".")) {
            String className = name.substring(0, name.lastIndexOf('.'));
            if (!className.startsWith("com.fenmetia.scramble.swipe.") && !className.startsWith("com.zaltanex.gamesdk.")) {
                throw new IllegalArgumentException("only the app's own classes can be called");
            }
            type = Class.forName(className);
            name = name.substring(name.lastIndexOf('.') + 1);
            target = null;
        }
        List<String> args = new ArrayList<>(Arrays.asList(words).subList(2, words.length));
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || (target == null) != java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = arguments(method.getParameterTypes(), args);
            if (values == null) continue;
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("-> " + (result instanceof byte[]
                        ? new String((byte[]) result, StandardCharsets.UTF_8) : result));
            }
            return;
        }
        throw new IllegalArgumentException("no method " + name + " for " + args.size() + " arguments");
    }

    /** Parses the words by parameter type; extra words join the last text parameter. */
    private Object[] arguments(Class<?>[] types, List<String> words) throws Exception {
        int needed = 0;
        for (Class<?> t : types) {
            if (!Context.class.isAssignableFrom(t) && !t.isInterface() || List.class == t || CharSequence.class == t) needed++;
        }
        boolean lastIsText = types.length > 0 && types[types.length - 1] == String.class;
        if (needed > words.size() + (lastIsText ? 1 : 0)
                || needed < words.size() && (needed == 0 || !lastIsText)) {
            return null;
        }
        Object[] values = new Object[types.length];
        int w = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (Context.class.isAssignableFrom(t)) {
                values[i] = activity;
            } else if (t.isInterface() && t != List.class && t != CharSequence.class) {
                values[i] = callbackPrinter(t);
            } else {
                String word = i == types.length - 1 && t == String.class
                        ? String.join(" ", words.subList(Math.min(w, words.size()), words.size())) : words.get(w);
                w++;
                values[i] = parse(word, t);
            }
        }
        return values;
    }

    private static Object parse(String word, Class<?> t) throws Exception {
        if (t == int.class || t == Integer.class) return Integer.parseInt(word);
        if (t == long.class || t == Long.class) return Long.parseLong(word);
        if (t == float.class || t == Float.class) return Float.parseFloat(word);
        if (t == double.class || t == Double.class) return Double.parseDouble(word);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(word);
        if (t == byte[].class) return word.getBytes(StandardCharsets.UTF_8);
        if (t == JSONObject.class) return new JSONObject(word);
        if (t == List.class) return Arrays.asList(word.split(","));
        return word;
    }

    /** A callback argument that prints each call it gets. */
    private static Object callbackPrinter(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Runs what is due on the main looper while background work answers, then reports. */
    private void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answerStore();
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /** The store's answer to a buy request, delivered to the activity as the device does. */
    private void answerStore() throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || request == lastBuyRequest) return;
        lastBuyRequest = request;
        Instrumentation.ActivityResult result = PlayStoreStandIn.answerPendingBuy();
        if (result == null) return;
        System.out.println("store answered: " + (result.getResultCode() == Activity.RESULT_OK ? "bought" : "not bought"));
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(activity, request.requestCode, result.getResultCode(), result.getResultData());
    }

    private void report() {
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastCount) {
            toastCount = toasts;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && openDialogs.add(dialog)) {
                System.out.println("dialog shown: " + describe(dialog.getWindow().getDecorView()));
            } else if (!dialog.isShowing() && openDialogs.remove(dialog)) {
                System.out.println("dialog closed");
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        for (int i = notificationCount; i < notifications.size(); i++) {
            Notification n = notifications.get(i);
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notificationCount = notifications.size();
    }

    /** The open dialog's window, or else the activity's. */
    private View root() {
        for (Dialog dialog : openDialogs) {
            if (dialog.isShowing()) return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static TextView focusedField(View root) {
        View focus = root.findFocus();
        if (focus instanceof EditText) return (TextView) focus;
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof EditText) return (TextView) v;
        }
        throw new IllegalStateException("no text field");
    }

    private static View find(View root, String name) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString())
                    || v.getId() > 0 && name.equals(idName(v))) {
                return v;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The ids and texts of the views shown under root. */
    private static String describe(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        StringBuilder sb = new StringBuilder();
        for (View v : all) {
            String id = v.getId() > 0 ? idName(v) : "";
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            if (v instanceof UnityPlayer) text = "UnityPlayer";
            if (id.isEmpty() && text.isEmpty()) continue;
            sb.append(sb.length() > 0 ? ", " : "").append(id).append(text.isEmpty() ? "" : "[" + text + "]");
        }
        return sb.toString();
    }

    /** Saves what the screen shows: the activity and any open dialog over it. */
    private void shot(String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : openDialogs) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
