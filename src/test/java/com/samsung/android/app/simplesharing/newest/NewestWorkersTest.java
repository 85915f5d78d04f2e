/*
 * Runs each worker as the app's worker factory creates it, against an HTTP server started on this
 * machine for each test. The server's address reaches the app through the linksharing.server.url
 * system property. Each test then checks what the worker left in the box store, the notification
 * manager and the server's request log. The server logs every request as "METHOD path body" in
 * requests and its Content-Disposition header in names. It answers /links with the JSON of link L1
 * and any other path with that path as the body, which becomes the content of downloaded files.
 * run() blocks on a worker's work on the io scheduler; some workers finish their effects after
 * returning, so those tests poll with await.
 */
package com.samsung.android.app.simplesharing.newest;

import static com.samsung.android.app.simplesharing.newest.NewestStoreTest.addBox;
import static com.samsung.android.app.simplesharing.newest.NewestStoreTest.store;
import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.await;
import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.onIo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.app.simplesharing.presentation.viewer.ContentViewerActivity;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.DailyWorker;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.DeferWorker;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.DownloadProgressWorker;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.SendToPcWorker;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.UploadProgressWorker;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The newest workers, run by the app's worker factory with the work data their code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewestTestApplication.class)
public class NewestWorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * One entry per request in arrival order; names is filled in step and holds null when a
     * request has no Content-Disposition header.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private HttpServer server;

    /** A link-sharing server on this machine (the app's server address) that creates link L1 and accepts files and requests. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the property and
        // the download URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full before answering, so upload bodies such as "abc" are logged
            // whole.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            names.add(exchange.getRequestHeaders().getFirst("Content-Disposition"));
            // A download of "/a/x.jpg" gets the 8 bytes "/a/x.jpg", which lets the tests tell
            // saved files apart by their content.
            byte[] answer = (exchange.getRequestURI().getPath().equals("/links")
                    ? "{\"linkId\":\"L1\",\"linkUrl\":\"http://127.0.0.1/L1\",\"expiredTime\":99}"
                    : exchange.getRequestURI().getPath())
                    .getBytes(StandardCharsets.UTF_8);
            // The length sent is the answer's byte length, so clients read exactly that many
            // bytes.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Set after start so the bound port is known; the app takes its server address from this
        // property.
        System.setProperty("linksharing.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Stops with no delay for open exchanges.
        server.stop(0);
    }

    /**
     * Builds WorkerParameters with a random id, the given input, no tags, empty runtime extras,
     * run attempt 0 and Runnable::run as the executor, so work handed to it runs on the calling
     * thread; the remaining collaborators are null. The cast requires the factory to make the
     * class as an RxWorker, and createWork's Single is awaited on the io scheduler.
     */
    private ListenableWorker.Result run(Class<?> worker, Data input) {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        RxWorker created = (RxWorker) LinkSharingApplication.component(app).workerFactory()
                .createWorker(app, worker.getName(), params);
        return created.createWork().subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Finds the notification posted under the box id and returns its title, or null if there is
     * none; upload notifications are posted under the negated id and are not found here.
     */
    private String title(long boxId) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (shadowOf(notifications).getNotification((int) boxId) == n) {
                return n.extras.getString(Notification.EXTRA_TITLE);
            }
        }
        return null;
    }

    private String localFile(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file).toString();
    }

    @Test
    public void uploadCreatesTheLinkSendsTheFilesAndNotifies() throws Exception {
        BoxStore store = store();
        // Long.MAX_VALUE keeps the box from expiring during the test.
        long boxId = addBox(store, EntityTypes.BoxType.SENT, Long.MAX_VALUE, localFile("a.txt"));

        // The input gives the box id and a total size of 3, the byte count of a.txt.
        ListenableWorker.Result result = run(UploadProgressWorker.class,
                new Data.Builder().putLong("boxId", boxId).putLong("totalContentSize", 3).build());

        assertEquals(ListenableWorker.Result.success(), result);
        // The link is created first, then the single file is sent by PUT under index 0 with its
        // bytes as the body; no other request is expected.
        assertEquals(List.of("POST /links {\"totalContentsCount\":1,\"totalContentsSize\":0}", "PUT /links/L1/files/0 abc"), requests);
        // names.get(1) belongs to the PUT; the file name is sent in the UTF-8 filename* form.
        assertEquals("attachment; filename*=UTF-8''a.txt", names.get(1));
        // The link id from the /links answer is saved on the box.
        assertEquals("L1", onIo(() -> store.getBox(boxId)).linkId);
        assertEquals(LinkStatus.COMPLETE.getValue(), onIo(() -> store.getBox(boxId)).status);
        // The finished upload is announced under the negated box id.
        assertEquals("Files uploaded", shadowOf(notifications).getNotification((int) -boxId).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(notifications).size()); // the ongoing one is gone
    }

    @Test
    public void wifiResumesADeferredDownloadNamingItsFile() throws Exception {
        BoxStore store = store();
        long boxId = addBox(store, EntityTypes.BoxType.RECEIVED, Long.MAX_VALUE,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/x.jpg");
        // The app's own daily run (enqueued at start) ends first, so only this test's run resumes the box.
        String daily = WorkManager.getInstance(app).getWorkInfosForUniqueWork("daily_worker").get().get(0).getId().toString();
        // Polls WorkManager's own record of the daily work until its period start time is set,
        // querying off the main thread as Room requires. await idles the main looper between
        // checks, for at most 250 × 20 ms, that is 5 s.
        assertTrue(await(() -> onIo(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(daily)).periodStartTime > 0));
        // updateStatus gives a Completable; toSingleDefault turns it into a value so it fits onIo.
        onIo(() -> store.updateStatus(boxId, LinkStatus.DEFER).toSingleDefault(boxId).blockingGet());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is reported as Wi-Fi, the condition under which the daily run is
        // expected to resume the deferred box.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        // The daily work returns success before the download finishes, so the download's outcome
        // is awaited below.
        assertEquals(ListenableWorker.Result.success(), run(DailyWorker.class, Data.EMPTY));

        assertTrue(await(() -> "Files downloaded".equals(title(boxId))));
        // The text is the file name addBox took from the URL's last segment.
        assertEquals("x.jpg", shadowOf(notifications).getNotification((int) boxId).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadWithoutNetworkPausesAndRetries() throws Exception {
        BoxStore store = store();
        // Stopping the server first leaves the port closed; the URL below still carries that port
        // number, so the download's connection fails.
        server.stop(0);
        long boxId = addBox(store, EntityTypes.BoxType.RECEIVED, Long.MAX_VALUE,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/x.jpg");
        long contentId = onIo(() -> store.getContents(boxId)).get(0).id;

        // The input names the box, the content ids to fetch and the first file name.
        ListenableWorker.Result result = run(DownloadProgressWorker.class, new Data.Builder().putLong("boxId", boxId)
                .putLongArray("contentIds", new long[]{contentId}).putString("firstFileName", "x.jpg").build());

        // A failed connection is expected to ask WorkManager to retry, mark the box ERROR and show
        // a paused notification under the box id.
        assertEquals(ListenableWorker.Result.retry(), result);
        assertEquals("Downloading paused", title(boxId));
        assertEquals(LinkStatus.ERROR.getValue(), onIo(() -> store.getBox(boxId)).status);
    }

    @Test
    public void aLinksTwoFilesOfOneNameDownloadAndOpenBesideAnEarlierOneOfTheirName() throws Exception {
        // A file named x.jpg already sits in the app's Downloads folder, so the two new x.jpg
        // files must take other names.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File earlier = new File(dir, "x.jpg");
        Files.write(earlier.toPath(), "earlier".getBytes(StandardCharsets.UTF_8));
        BoxStore store = store();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both contents are named x.jpg, taken from the last segment of /a/x.jpg and /b/x.jpg.
        long boxId = addBox(store, EntityTypes.BoxType.RECEIVED, Long.MAX_VALUE, url + "/a/x.jpg", url + "/b/x.jpg");
        // Content ids come in store order, so the first belongs to /a/x.jpg.
        long[] contentIds = onIo(() -> store.getContents(boxId)).stream().mapToLong(c -> c.id).toArray();
        assertEquals(ListenableWorker.Result.success(), run(DownloadProgressWorker.class, new Data.Builder()
                .putLong("boxId", boxId).putLongArray("contentIds", contentIds).build()));
        assertEquals(null, shadowOf(app).getNextStartedActivity()); // the download opens no screen of its own

        // The viewer opens for the box id and fills its list in the background, so the count is
        // awaited.
        ContentViewerActivity viewer = Robolectric.buildActivity(ContentViewerActivity.class,
                new Intent(app, ContentViewerActivity.class).putExtra("boxId", boxId)).setup().get();
        ListView list = viewer.findViewById(R.id.newest_viewer_list);
        assertTrue(await(() -> list.getCount() == 2));
        // The earlier file keeps its content.
        assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < 2; i++) {
            // The new files are expected as "x (1).jpg" for i = 0 and "x (2).jpg" for i = 1, each
            // holding the path the server echoed.
            File downloaded = new File(dir, "x (" + (i + 1) + ").jpg");
            assertEquals(i == 0 ? "/a/x.jpg" : "/b/x.jpg", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
            // Clicking row i should start an activity whose data is that file's URI.
            list.performItemClick(null, i, i);
            assertEquals(Uri.fromFile(downloaded), shadowOf(viewer).getNextStartedActivity().getData());
        }
    }

    @Test
    public void deferPutsTheBoxOnHoldUntilWifi() {
        BoxStore store = store();
        long boxId = addBox(store, EntityTypes.BoxType.RECEIVED, Long.MAX_VALUE, "http://127.0.0.1/x.jpg");

        // The box id goes in with putInt rather than putLong, so the long id is narrowed by the
        // cast.
        ListenableWorker.Result result = run(DeferWorker.class, new Data.Builder().putInt("boxId", (int) boxId)
                .putString("notificationType", "download").putLongArray("contentIds", new long[]{1}).build());

        assertEquals(ListenableWorker.Result.success(), result);
        // The box waits in DEFER, and the paused title is shown under the box id.
        assertEquals(LinkStatus.DEFER.getValue(), onIo(() -> store.getBox(boxId)).status);
        assertEquals("Downloading paused", title(boxId));
    }

    @Test
    public void dailyWorkDeletesExpiredBoxes() {
        // commit writes the auto-delete setting at once, before the daily work reads it.
        app.getSharedPreferences(SettingsStore.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsStore.KEY_AUTO_DELETE_ON, true).commit();
        BoxStore store = store();
        // Expiry 1 on a RECEIVED box, the same case deleteExpired removes in the store test.
        addBox(store, EntityTypes.BoxType.RECEIVED, 1, "file:///a.jpg");

        assertEquals(ListenableWorker.Result.success(), run(DailyWorker.class, Data.EMPTY));
        assertTrue(onIo(store::getBoxes).isEmpty());
    }

    @Test
    public void sendToPcSendsTheChosenFiles() {
        BoxStore store = store();
        long boxId = addBox(store, EntityTypes.BoxType.SENT, Long.MAX_VALUE, "file:///a.jpg", "file:///b.jpg");
        // onIo needs a Callable with a result, so the setLink call is wrapped and returns boxId.
        onIo(() -> {
            // Gives the box link L9, whose id the send-to-PC request path uses.
            store.setLink(boxId, "L9", "http://127.0.0.1/L9", Long.MAX_VALUE);
            return boxId;
        });

        // indexes lists the chosen contents by their position in the box.
        ListenableWorker.Result result = run(SendToPcWorker.class,
                new Data.Builder().putLong("boxId", boxId).putIntArray("indexes", new int[]{0, 1}).build());

        assertEquals(ListenableWorker.Result.success(), result);
        // Exactly one request is expected: a POST to the link's pc path with the chosen indexes as
        // JSON.
        assertEquals(List.of("POST /links/L9/pc {\"indexes\":[0,1]}"), requests);
    }
}
