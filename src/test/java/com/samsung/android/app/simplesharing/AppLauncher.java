package com.samsung.android.app.simplesharing;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.mms.transaction.MessageBackgroundSender;
import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.sdk.enhancedfeatures.standin.AccountServer;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;
import com.samsung.android.sdk.ssf.standin.LinkServer;
import com.sec.android.app.samsungapps.standin.AppStore;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The start command: the device's part. The Application from the manifest is created, the user
 * grants the permissions the app asks for at first start, the launcher activity (or the named
 * component) starts, and the screen is printed: visible views with their texts (list rows too)
 * and the menu. As on a device, the app's databases and the granted permissions stay (in
 * target/device) for the next start, whose Application then runs with the permissions.
 * Not part of the normal test run (Surefire excludes it). Options (see README):
 *   -Dactivity=.linksharing.ui.history.MediaHistoryActivity  -Daction=...  -Ddata=uri (with -Dserver, @link in
 *                             it: the address of the server's newest link)
 *   -Dextras=k=v,k:bool=true,k:int=1,k:long=2,k:strings=a;b   string extras, or typed ones (with -Dserver, the value
 *                             @code is the share code of the server's newest link)
 *   -Dservice=.some.Service   start a service with that intent instead of an activity
 *   -Dbroadcast=true          send that intent (-Daction) as a broadcast instead
 *   -Dbroadcast=action        a broadcast with that action before the start (e.g. the app store's)
 *   -Dpush=true               Play services delivers a push with the data of -Dextras (firebase-messaging's
 *                             receiver, then the app's messaging service); the local broadcasts it sends
 *   -Dnetwork=none,wifi,...   the device's network at start (wifi, mobile, none), then each change after it
 *   -Dquery=uri -Dargs=a,b    query the app's provider after the start and print the rows (with -Dserver
 *                             and no -Dargs: the share code of the server's newest link)
 *   -Dinsert="media/outbox:to_list=+15550101,status=200;media/1/content:filename=a.jpg"
 *                             rows put into the share store through the app's provider first
 *   -Dfresh=true              start with no stored data (a fresh install)
 *   -Ddeny=true               the user does not grant the permissions at this start
 *   -Dmedia=dir               the device's media store holds the files of dir (stand-in provider)
 *   -Dclick=a,id=text,...     tap the views with these texts, descriptions or id names (or type text
 *                             into the view with that id) one after the other; a screen of the app
 *                             that a tap starts takes the next steps (or the button of the dialog
 *                             on screen, or the toolbar menu item with that title)
 *   -Dstreams=file,file -Dtype=mime   the intent's shared files (EXTRA_STREAM) and type
 *   -Dcontacts="Name=+1555...;..."    adds to the device's contacts (stand-in provider; kept)
 *   -Dprofile=name,number,photo       the user's own profile in the device's contacts
 *   -Dqualifiers=h1000dp      the device's configuration (e.g. a taller screen)
 *   -Dsdcard=true             the device has an SD card (a mounted removable volume)
 *   -Dserver=true (or a port) the link-sharing server stand-in on 127.0.0.1:8080 (or that port); the
 *                             services and jobs the app starts then run, and the screen, the server's
 *                             links, the SMS sent and the history are printed
 *   -Dreceive=file,file       (with -Dserver) another phone shares these files by link and the push agent
 *                             (stand-in) delivers it to this device as a received item; -Dfrom=number its sender
 *   -Dnetwork=mobile          the device is on mobile data (so it is without -Dnetwork too)
 *   -Dpc=model                a PC asks the account server (stand-in) to be authorized by this phone, prints
 *                             the code it shows, and its push request reaches the app (AuthCodeInputReceiver)
 *   -Dstore=<versionCode>     the app store stand-in has the app at that version (-Dstore=none: it does not
 *                             know the app); the version check the screens start then runs
 *   -Dtap=Cancel              (with -Dserver) the user taps the notification's action with this title as soon as it shows
 * The account server and the link server (stand-ins) keep what they know in target/device too, and so
 * do the device's shared storage (target/device/storage: the app's external files) and the enabled state
 * of the app's components.
 * The device has a SIM (IMSI 310260000000001, US).
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final File KEPT = new File("target/device/databases");
    private static final File KEPT_PREFS = new File("target/device/shared_prefs");
    private static final File GRANTED = new File("target/device/granted-permissions");
    private static final File ACCOUNTS = new File("target/device/account-server");
    private static final File LINKS = new File("target/device/link-server");
    private static final File STORAGE = new File("target/device/storage").getAbsoluteFile();
    private static final File COMPONENTS = new File("target/device/component-states");
    private static final File CONTACTS = new File("target/device/contacts");
    /** The lifecycle of each screen on the back stack. */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> LIFECYCLES = new java.util.IdentityHashMap<>();

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("fresh")) {
            copy(null, KEPT);
            copy(null, KEPT_PREFS);
            GRANTED.delete();
            ACCOUNTS.delete();
            LINKS.delete();
            COMPONENTS.delete();
            CONTACTS.delete();
            if (STORAGE.exists()) try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(STORAGE.toPath())) {
                all.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        // the device's shared storage (the app's external files: downloads) stays, as its files do on a phone
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ACCOUNTS.getParentFile().mkdirs();
        AccountServer.keepIn(ACCOUNTS);
        boolean firstStart = !GRANTED.exists();
        if (!firstStart) {
            Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
            grant.setAccessible(true);
            grant.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    (Object) Files.readAllLines(GRANTED.toPath()).toArray(new String[0]));
        }
        File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(R.class.getPackage().getName() + "-dataDir")
                .resolve("shared_prefs").toFile();
        copy(KEPT_PREFS, prefs); // the app's settings, before the app reads them
        PackageManager device = ((android.content.Context) ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
        for (String kept : COMPONENTS.exists() ? Files.readAllLines(COMPONENTS.toPath()) : new ArrayList<String>()) { // enabled or not, as left
            device.setComponentEnabledSetting(new ComponentName(R.class.getPackage().getName(), kept.substring(0, kept.indexOf('='))),
                    Integer.parseInt(kept.substring(kept.indexOf('=') + 1)), PackageManager.DONT_KILL_APP);
        }
        Application app = RuntimeEnvironment.getApplication(); // the app starts with them
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        Shadows.shadowOf(tm).setSubscriberId("310260000000001");
        Shadows.shadowOf(tm).setSimCountryIso("us");
        Shadows.shadowOf(tm).setSimOperator("310260");
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        String pkg = app.getPackageName();
        File databases = app.getDatabasePath("x").getParentFile();
        copy(KEPT, databases);
        if (firstStart && !Boolean.getBoolean("deny")) {
            String[] asked = PermissionChecker.REQUIRED; // what the permission screen asks for: the user taps Allow
            Shadows.shadowOf(app).grantPermissions(asked);
            GRANTED.getParentFile().mkdirs();
            Files.write(GRANTED.toPath(), Arrays.asList(asked));
        }
        if (!System.getProperty("media", "").isEmpty()) {
            com.android.providers.media.MediaProvider.serve(new File(System.getProperty("media")));
            Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        }
        LinkServer server = System.getProperty("server", "").isEmpty() ? null
                : LinkServer.start(System.getProperty("server").equals("true") ? 8080 : Integer.getInteger("server"));
        if (server != null) System.setProperty("linksharing.server.url", server.getUrl());
        if (server != null) server.setSender(System.getProperty("sender", "+12025550101"));
        if (server != null) server.keepIn(LINKS);
        AppStore store = System.getProperty("store") == null ? null : AppStore.start(0); // the app store stand-in
        if (store != null && Integer.getInteger("store") != null) store.publish(pkg, Integer.getInteger("store"));
        if (store != null) System.setProperty("linksharing.store.url", store.getUrl());
        String[] network = System.getProperty("network", "").isEmpty() ? new String[0] : System.getProperty("network").split(",");
        if (network.length > 0) setNetwork(app, network[0]);
        DeviceHost host = new DeviceHost(app);
        ContactsProvider2.keepIn(CONTACTS); // the device's contacts stay from one start to the next
        DeviceHost.tap = System.getProperty("tap");
        if (System.getProperty("network", "").equals("mobile")) {
            Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                    org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                            android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        }
        if (server != null && !System.getProperty("receive", "").isEmpty()) {
            ArrayList<File> sent = new ArrayList<>();
            for (String path : System.getProperty("receive").split(",")) sent.add(new File(path).getAbsoluteFile());
            server.setSender(System.getProperty("from", "+15550102")); // the other phone's calls make this link
            String link = OtherPhone.shareLink(server.getUrl(), sent.toArray(new File[0]));
            server.setSender(System.getProperty("sender", "+12025550101"));
            System.out.println("=== another phone shared link " + server.getUrl() + "/s/" + link + "; the push agent delivers it");
            long item = host.receive(link, System.getProperty("from", "+15550102"));
            System.out.println(item < 0 ? "=== nothing received (a device that is not registered gets no push)" : "=== received as item " + item);
        }
        if (!System.getProperty("pc", "").isEmpty()) { // the PC asks the server, the server's push reaches the app
            System.out.println("=== PC " + System.getProperty("pc") + " shows the code " + AccountServer.requestPcAuth("310260000000001", System.getProperty("pc")));
            app.sendBroadcast(new Intent().setClassName(pkg, pkg + ".linksharing.receiver.AuthCodeInputReceiver").putExtra("model_number", System.getProperty("pc")));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        for (String contact : System.getProperty("contacts", "").split(";")) {
            if (contact.indexOf('=') > 0 && ContactsProvider2.phoneId(contact.substring(contact.indexOf('=') + 1)) == null) ContactsProvider2.addContact(contact.substring(0, contact.indexOf('=')), contact.substring(contact.indexOf('=') + 1));
        }
        if (!System.getProperty("qualifiers", "").isEmpty()) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        if (Boolean.getBoolean("sdcard")) Shadows.shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sdcard", new File("target/device/sdcard"), "SD card", android.os.Process.myUserHandle(),
                        android.os.Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        String[] profile = (System.getProperty("profile", "") + ",,,").split(",", -1);
        if (!System.getProperty("profile", "").isEmpty()) ContactsProvider2.setProfile(profile[0].isEmpty() ? null : profile[0],
                profile[1].isEmpty() ? null : profile[1], profile[2].isEmpty() ? null : Uri.fromFile(new File(profile[2]).getAbsoluteFile()).toString());
        System.out.println("=== app " + app.getClass().getName() + (firstStart
                ? (Boolean.getBoolean("deny") ? " (first start: permissions not granted)" : " (first start: permissions granted after the app's init)") : " (permissions granted at an earlier start)"));

        for (String row : System.getProperty("insert", "").split(";")) {
            int colon = row.indexOf(':');
            if (colon < 0) continue;
            ContentValues values = new ContentValues();
            for (String kv : row.substring(colon + 1).split(",")) {
                int i = kv.indexOf('=');
                if (i > 0) values.put(kv.substring(0, i), kv.substring(i + 1));
            }
            Uri uri = Uri.parse("content://" + pkg + "/" + row.substring(0, colon).trim());
            System.out.println("=== insert " + uri + " " + values + " -> " + app.getContentResolver().insert(uri, values));
        }

        String activity = System.getProperty("activity", "");
        String service = System.getProperty("service", "");
        String action = System.getProperty("action", "");
        Intent intent;
        if (!service.isEmpty()) {
            intent = new Intent(action.isEmpty() ? null : action).setClassName(pkg, service.startsWith(".") ? pkg + service : service);
        } else if (Boolean.getBoolean("push")) { // Play services' message broadcast to the app (its data: -Dextras)
            intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg)
                    .putExtra("from", "1234567890").putExtra("google.message_id", "0:" + System.currentTimeMillis());
        } else if (!activity.isEmpty()) {
            intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action).setClassName(pkg, activity.startsWith(".") ? pkg + activity : activity);
        } else if (!action.isEmpty()) {
            intent = new Intent(action).setPackage(pkg);
            if (!Boolean.getBoolean("broadcast")) intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) System.out.println("=== the app's icon is off the Apps screen: its history opens by name (as from a notification)");
            if (intent == null) intent = new Intent(Intent.ACTION_MAIN).setClassName(pkg, MediaHistoryActivity.class.getName());
        }
        String data = System.getProperty("data", "");
        if (data.contains("@link") && server != null) data = data.replace("@link", Uri.encode(server.getUrl() + "/s/" + server.linkIds().get(server.linkIds().size() - 1)));
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        for (String kv : System.getProperty("extras", "").split(",")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String key = kv.substring(0, i), value = kv.substring(i + 1), type = key.replaceAll("^[^:]*:?", "");
            key = key.replaceAll(":.*", "");
            if (value.equals("@code") && server != null) value = new SsfClient(server.getUrl()).getSharedContentsInfo(server.linkIds().get(server.linkIds().size() - 1)).share_code;
            if (type.equals("bool")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (type.equals("int")) intent.putExtra(key, Integer.parseInt(value));
            else if (type.equals("long")) intent.putExtra(key, Long.parseLong(value));
            else if (type.equals("strings")) intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(";"))));
            else intent.putExtra(key, value);
        }
        ArrayList<Uri> streams = new ArrayList<>();
        for (String path : System.getProperty("streams", "").split(",")) if (!path.isEmpty()) streams.add(Uri.fromFile(new File(path).getAbsoluteFile()));
        if (streams.size() == 1 && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        else if (!streams.isEmpty()) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        if (!System.getProperty("type", "").isEmpty()) intent.setDataAndType(intent.getData(), System.getProperty("type"));
        String before = System.getProperty("broadcast", "");
        if (!before.isEmpty() && !before.equals("true")) {
            System.out.println("=== broadcast " + before);
            app.sendBroadcast(new Intent(before).setPackage(pkg));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("=== starting " + intent);
        if (!service.isEmpty()) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            if (s instanceof IntentService) { // its work runs on the service's own thread
                java.lang.reflect.Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                looper.setAccessible(true);
                Shadows.shadowOf((Looper) looper.get(s)).idle();
            }
            if (s instanceof ChooserTargetService) { // the share sheet asks for the direct share targets
                ComponentName sheet = new Intent(Intent.ACTION_SEND).setType("*/*").setPackage(pkg).resolveActivity(app.getPackageManager());
                for (ChooserTarget t : ((ChooserTargetService) s).onGetChooserTargets(sheet, null)) System.out.println("=== direct share target: " + t.getTitle() + " " + t.getIntentExtras());
            }
            if (server != null) host.settle(); // its work and the services it starts run
        } else if (Boolean.getBoolean("push")) {
            deliverPush(app, intent);
        } else if (Boolean.getBoolean("broadcast")) {
            app.sendBroadcast(intent);
            if (server != null) host.settle(); // the services it starts run
        } else {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            // as on a device, a screen that finished in onCreate is neither started nor resumed
            Activity a = (c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible().topActivityResumed(true)).get();
            LIFECYCLES.put(a, c);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("=== " + a.getClass().getName() + "  title=\"" + a.getTitle() + "\"" + (a.isFinishing() ? " (finishing)" : ""));
            print(a.getWindow().getDecorView(), 1);
            ArrayDeque<Activity> back = new ArrayDeque<>();
            for (String step : System.getProperty("click", "").split(",")) {
                if (step.isEmpty()) continue;
                a = follow(a, back);
                int eq = step.indexOf('=');
                View decor = a.getWindow().getDecorView();
                android.app.Dialog dialog = dialogOf(a);
                View inDialog = eq < 0 && dialog != null ? find(dialog.getWindow().getDecorView(), step) : null;
                if (inDialog != null) inDialog.performClick();
                else if (eq < 0 && find(decor, step) == null && menuItem(decor, step) != null) a.onOptionsItemSelected(menuItem(decor, step));
                else if (eq < 0) tap(a, step);
                else if (a.findViewById(a.getResources().getIdentifier(step.substring(0, eq), "id", pkg)) instanceof AdapterView) {
                    AdapterView<?> list = a.findViewById(a.getResources().getIdentifier(step.substring(0, eq), "id", pkg));
                    for (int i = 0; i < list.getCount(); i++) {
                        if (!step.substring(eq + 1).equals(String.valueOf(list.getItemAtPosition(i)))) continue;
                        list.setSelection(i); // the user picks that entry of the list: its listener hears it once
                    }
                }
                else {
                    View field = a.findViewById(a.getResources().getIdentifier(step.substring(0, eq), "id", pkg));
                    if (field == null) field = find(decor, step.substring(0, eq)); // a framework id (a search view's text box)
                    if (field == null) System.out.println("=== click " + step.substring(0, eq) + ": no such view on screen");
                    else if (field instanceof SearchView) ((SearchView) field).setQuery(step.substring(eq + 1), false); // its query listener hears it
                    else ((TextView) field).setText(step.substring(eq + 1));
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                a = follow(a, back);
                while (a.isFinishing() && !back.isEmpty()) {
                    Activity caller = back.pop();
                    org.robolectric.android.controller.ActivityController<? extends Activity> done = LIFECYCLES.remove(a);
                    done.pause(); // as the system does: the finished screen pauses, the caller gets its result and resumes
                    try {
                        Shadows.shadowOf(caller).receiveResult(a.getIntent(), Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
                    } catch (RuntimeException notForResult) { }
                    LIFECYCLES.get(caller).resume();
                    done.stop().destroy();
                    System.out.println("=== back to " + caller.getClass().getName());
                    a = caller;
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                }
                System.out.println("=== " + step + " -> " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
                if (!a.isFinishing()) print(a.getWindow().getDecorView(), 1);
                if (dialogOf(a) != null) {
                    System.out.println("=== dialog");
                    print(dialogOf(a).getWindow().getDecorView(), 1);
                }
            }
            if (store != null && server == null) { // the version check the screens started runs
                host.settle();
                System.out.println("=== after the version check: " + a.getClass().getName());
                if (!a.isFinishing()) print(a.getWindow().getDecorView(), 1);
            }
            if (server != null) {
                host.settle();
                System.out.println("=== after the services ran: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
                if (!a.isFinishing()) print(a.getWindow().getDecorView(), 1);
                for (String link : server.linkIds()) {
                    StringBuilder files = new StringBuilder();
                    for (ContentsTokenDetail f : new SsfClient(server.getUrl()).getSharedContentsInfo(link).contents) files.append(" ").append(f.original).append(" (").append(f.size).append(" bytes)");
                    System.out.println("=== server: link " + server.getUrl() + "/s/" + link + ":" + files);
                }
                for (MessageBackgroundSender.Sent sms : MessageBackgroundSender.sent()) System.out.println("=== SMS " + sms);
                Activity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
                host.settle();
                System.out.println("=== history");
                print(history.getWindow().getDecorView(), 1);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < network.length; i++) {
            System.out.println("=== network " + network[i]);
            setNetwork(app, network[i]);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Thread.sleep(300);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        if (!System.getProperty("query", "").isEmpty()) {
            String args = System.getProperty("args", server == null || server.linkIds().isEmpty() ? ""
                    : new SsfClient(server.getUrl()).getSharedContentsInfo(server.linkIds().get(server.linkIds().size() - 1)).share_code);
            System.out.println("=== query " + System.getProperty("query") + " " + args);
            try (Cursor c = app.getContentResolver().query(Uri.parse(System.getProperty("query")), null, null, args.isEmpty() ? null : args.split(","), null)) {
                while (c != null && c.moveToNext()) {
                    StringBuilder row = new StringBuilder("=== row");
                    for (int i = 0; i < c.getColumnCount(); i++) row.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
                    System.out.println(row);
                }
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) System.out.println("=== activity started: " + next + " " + next.getExtras() + (next.getData() == null ? "" : " data=" + next.getData()));
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) System.out.println("=== service started: " + next + " " + next.getExtras());
        for (android.app.Notification n : Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) System.out.println("=== notification: " + n.extras.get(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.get(android.app.Notification.EXTRA_TEXT));
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) System.out.println("=== alarm: type " + alarm.getType() + " at " + alarm.getTriggerAtMs() + " " + (alarm.operation == null ? "" : Shadows.shadowOf(alarm.operation).getSavedIntent()));
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) System.out.println("=== job pending: " + job.getId() + " " + job.getService().getClassName());
        if (host.radio()) Shadows.shadowOf(Looper.getMainLooper()).idle(); // a message sent with no services run
        for (java.util.Map.Entry<String, ?> e : new java.util.TreeMap<>(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getAll()).entrySet()) {
            if (e.getKey().startsWith("pref_key_")) System.out.println("=== setting " + e.getKey() + " = " + e.getValue());
        }
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (sent == intent) continue;
            StringBuilder extras = new StringBuilder();
            for (String key : sent.getExtras() == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(sent.getExtras().keySet())) {
                Object v = sent.getExtras().get(key);
                extras.append(' ').append(key).append('=').append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
            }
            System.out.println("=== broadcast sent: " + sent.getAction() + extras);
        }
        android.app.QueuedWork.waitToFinish(); // the settings' pending writes (apply) end first, as when an app stops
        copy(databases, KEPT);
        copy(new File(app.getApplicationInfo().dataDir, "shared_prefs"), KEPT_PREFS);
        ArrayList<String> states = new ArrayList<>();
        PackageInfo components = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
        for (ComponentInfo[] kind : new ComponentInfo[][]{components.activities, components.receivers, components.services, components.providers}) {
            for (ComponentInfo c : kind == null ? new ComponentInfo[0] : kind) {
                int state = app.getPackageManager().getComponentEnabledSetting(new ComponentName(pkg, c.name));
                if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) states.add(c.name + "=" + state);
            }
        }
        Files.write(COMPONENTS.toPath(), states);
    }

    /**
     * A push as Play services delivers it: the system binds the app's messaging service (the one
     * that handles MESSAGING_EVENT) when the app's receiver asks for it, the message broadcast goes
     * to the app; the local broadcasts the app then sends with the push are printed.
     */
    @SuppressWarnings("unchecked")
    private static void deliverPush(Application app, Intent message) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        android.content.pm.ServiceInfo info = app.getPackageManager().resolveService(event, 0).serviceInfo;
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), event).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(app, info.name), service.onBind(event));
        java.util.List<Intent> local = new java.util.concurrent.CopyOnWriteArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                local.add(intent);
            }
        }, new android.content.IntentFilter(app.getPackageName() + ".presentation.pushreceiver"));
        app.sendBroadcast(message);
        for (int i = 0; i < 250 && local.isEmpty(); i++) { // the receiver and the service work on their threads
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (Intent sent : local) System.out.println("=== local broadcast: " + sent.getAction() + " " + sent.getExtras());
    }

    private static void setNetwork(Application app, String type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(type.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The toolbar's menu item with this title. */
    private static MenuItem menuItem(View v, String title) throws Exception {
        if (v.getClass().getSimpleName().equals("Toolbar")) {
            Menu menu = (Menu) v.getClass().getMethod("getMenu").invoke(v);
            for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MenuItem found = menuItem(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The app's screen that a started, if any, now in front (a kept to come back to). */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity a, ArrayDeque<Activity> back) throws Exception {
        Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
        if (next == null || next.getComponent() == null || !a.getPackageName().equals(next.getComponent().getPackageName())) return a;
        Shadows.shadowOf(a).getNextStartedActivity();
        back.push(a);
        LIFECYCLES.get(a).pause(); // it leaves the front
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        Activity started = controller.get();
        LIFECYCLES.put(started, controller);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== screen " + started.getClass().getName());
        return started;
    }

    /** Replaces the files of to with those of from (none when from is null). */
    private static void copy(File from, File to) throws Exception {
        File[] old = to.listFiles();
        if (old != null) for (File f : old) f.delete();
        File[] files = from == null ? null : from.listFiles();
        if (files == null) return;
        to.mkdirs();
        for (File f : files) if (f.length() > 0) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The newest dialog showing over screen a (an earlier screen's dialog lies under a, with that screen). */
    private static android.app.Dialog dialogOf(Activity a) {
        android.app.Dialog front = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == a) front = d;
        }
        return front;
    }

    /** Taps (touch down and up at its middle) the first view on screen showing target. */
    private static void tap(Activity a, String target) {
        View v = find(a.getWindow().getDecorView(), target);
        android.app.Dialog dialog = dialogOf(a);
        if (dialog != null && find(dialog.getWindow().getDecorView(), target) != null) {
            v = find(dialog.getWindow().getDecorView(), target);
            a.getWindow().getDecorView().post(v::performClick);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        if (v == null) {
            System.out.println("=== click " + target + ": no such view on screen");
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View decor = a.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        decor.draw(screen); // the screen is drawn before the user can tap it
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (int frame = 0; frame < 60; frame++) { // a second of screen frames: animations and scrolls run
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
    }

    private static View find(View v, String target) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception ignored) { }
        if (target.equals(id) || (v instanceof TextView && target.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && target.contentEquals(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) { // the view on top first
                View found = find(((ViewGroup) v).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View v, int depth) {
        if (v instanceof android.webkit.WebView) System.out.println("  ".repeat(depth) + "WebView loads "
                + Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + (v.isShown() ? "" : " (hidden while it loads)"));
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (!v.isEnabled()) line.append(" (disabled)");
        if (v.getId() > 0) {
            try { line.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()) line.append("  (checked)");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append("  \"").append(((TextView) v).getText()).append('"');
        else if (v.getContentDescription() != null) line.append("  [").append(v.getContentDescription()).append(']');
        System.out.println(line);
        if (v.getClass().getSimpleName().equals("Toolbar")) {
            try {
                Menu menu = (Menu) v.getClass().getMethod("getMenu").invoke(v);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) System.out.println(line.toString().replaceAll("\\S.*", "") + "  menu: " + item.getTitle());
                }
            } catch (ReflectiveOperationException ignored) { }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }
}
