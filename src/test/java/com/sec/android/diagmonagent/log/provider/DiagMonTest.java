/*
 * Tests the crash logger, its upload service and the log provider. An uncaught exception given to
 * the handler the SDK installs is written to diagmon.log in the app's data directory. It also
 * starts DiagMonBinderService with the service id in an "uploadMO" bundle and is passed on to the
 * handler installed before. The binder service must return START_NOT_STICKY and unbind once
 * destroyed. A test subclass of AbstractMasterLogProvider shows openFile failing until its consent
 * flag is set.
 */
package com.sec.android.diagmonagent.log.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Crash logging to diagmon.log and the upload start; the provider hands a log file only with consent. */
@RunWith(RobolectricTestRunner.class)
public class DiagMonTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both the crash test and the provider test use this path in the app data directory.
     */
    private final File log = new File(app.getApplicationInfo().dataDir, "diagmon.log");

    @Test
    public void uncaughtExceptionIsLoggedUploadedAndPassedOn() throws Exception {
        // The global handler is saved here and restored in finally, so later tests do not inherit
        // the SDK's handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passed = new Throwable[1];
        // A recording handler is installed first so the SDK's handler has one to pass the
        // exception on to; the one-element array gives the lambda a writable slot.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        try {
            DiagMonSDK.setDefaultConfiguration(app, "svc");
            DiagMonSDK.enableUncaughtExceptionLogging(app);
            RuntimeException boom = new RuntimeException("boom");
            // The handler is called directly on the current thread instead of letting a thread
            // die.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(boom, passed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom"));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(DiagMonBinderService.class.getName(), upload.getComponent().getClassName());
        assertEquals("svc", upload.getBundleExtra("uploadMO").getString("serviceId"));
    }

    @Test
    public void theUploadIsNotStartedAgainWithoutItsLogAndItsBindingEndsWithTheService() {
        // Binding to this component yields a Messenger binder on the main looper, so the service's
        // bind succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.sec.android.diagmonagent",
                "com.sec.android.diagmonagent.RemoteService"), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        DiagMonBinderService service = Robolectric.setupService(DiagMonBinderService.class);
        // The start extra is an empty bundle. START_NOT_STICKY means the system will not restart
        // the service on its own after it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent().putExtra("uploadMO", new Bundle()), 0, 1));
        service.onDestroy();
        // Destroying the service must release exactly one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void logFileOpensOnlyWithConsent() throws Exception {
        // The file is written first, so a missing file cannot explain the first failure.
        Files.write(log.toPath(), "x".getBytes());
        Provider provider = new Provider();
        // The URI's path is the log's absolute path, the same path e() returns.
        Uri uri = Uri.parse("content://diagmon" + log.getAbsolutePath());
        // Without consent, openFile must throw FileNotFoundException.
        try {
            provider.openFile(uri, "r");
            fail("opened without consent");
        } catch (FileNotFoundException expected) {
        }
        provider.agreed = true;
        assertNotNull(provider.openFile(uri, "r"));
    }

    /**
     * An inner class so that e() can return the outer test's log path. Only a() differs between
     * the two openFile calls, so the change in outcome follows the agreed flag.
     */
    private class Provider extends AbstractMasterLogProvider {
        boolean agreed;

        @Override protected boolean a() { return agreed; }
        @Override protected List<String> e() { return Collections.singletonList(log.getAbsolutePath()); }
        @Override protected List<String> b() { return Collections.emptyList(); }
        @Override protected String c() { return ""; }
        @Override protected Bundle d() { return new Bundle(); }
        @Override protected String f() { return ""; }
        @Override protected boolean g() { return true; }
        @Override protected boolean h() { return false; }
    }
}
