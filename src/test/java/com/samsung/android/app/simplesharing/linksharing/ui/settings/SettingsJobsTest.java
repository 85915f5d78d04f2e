package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.settings.update.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The settings jobs: switches, lists, About, My profile, Help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return started;
    }

    @Test
    public void aboutShowsVersionUpdateStateAndLicences() throws Exception {
        ActivityController<SettingsAboutActivity> about = Robolectric.buildActivity(SettingsAboutActivity.class).setup();
        assertEquals("Version 1.0", text(about.get(), R.id.current_vnumber));

        // the version check answers through the screen's messenger
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
        for (int i = 0; i < 50 && text(about.get(), R.id.version_description_text).isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("The latest version is installed.", text(about.get(), R.id.version_description_text));
        assertEquals(View.GONE, about.get().findViewById(R.id.about_page_update_button).getVisibility());

        // a screen brought back shows the stored state
        PrefManager.setUpdateStatus(1);
        SettingsAboutActivity restored = about.recreate().get();
        assertEquals("A new version is available.", text(restored, R.id.version_description_text));
        assertEquals(View.VISIBLE, restored.findViewById(R.id.about_page_update_button).getVisibility());

        restored.findViewById(R.id.open_src_licence).performClick();
        SettingsOpenSourceLicenceActivity licences = next(restored, SettingsOpenSourceLicenceActivity.class);
        assertTrue(text(licences, R.id.open_src_text).contains("Apache License, Version 2.0"));
        assertTrue(text(licences, R.id.open_src_text).contains("RxJava 2"));
    }

    private String photo() throws Exception {
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private SettingsMyProfileActivity profile(String name, String number, String photoUri) {
        ContactsProvider2.setProfile(name, number, photoUri);
        return Robolectric.buildActivity(SettingsMyProfileActivity.class).setup().get();
    }

    @Test
    public void myProfileShowsTheDevicesProfile() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");

        SettingsMyProfileActivity jane = profile("Jane Roe", "+15550101", photo());
        assertEquals("Jane Roe", text(jane, R.id.profile_name));
        assertEquals("+15550101", text(jane, R.id.mobileno));
        assertEquals(View.VISIBLE, jane.findViewById(R.id.profile_pic).getVisibility());

        SettingsMyProfileActivity john = profile("John Doe", "+15550202", null);
        assertEquals("John Doe", text(john, R.id.profile_name));
        assertEquals("+15550202", text(john, R.id.mobileno));
        assertEquals(View.GONE, john.findViewById(R.id.profile_pic).getVisibility());
        assertEquals(View.VISIBLE, john.findViewById(R.id.default_pic).getVisibility());

        SettingsMyProfileActivity numberOnly = profile(null, "+15550303", null);
        assertEquals(View.GONE, numberOnly.findViewById(R.id.name_edit_layout).getVisibility());
        assertEquals("+15550303", text(numberOnly, R.id.mobileno));

        assertTrue(profile(null, null, null).isFinishing());
        assertFalse(numberOnly.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void helpOpensTheSupportPageForThisLocale() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("20801");
        SettingsHelpActivity help = Robolectric.buildActivity(SettingsHelpActivity.class).setup().get();

        WebView page = help.findViewById(R.id.webView);
        assertEquals("https://support.vendor.example/csweb/auth/gosupport.do?serviceCd=coreapps&chnlCd=odc"
                + "&_common_country=FR&_common_lang=fr&saccountID=&targetUrl=/ticket/createQuestionTicket.do"
                + "&mcc=208&mnc=01&dvcModelCd=robolectric&odcVersion=115072821&isChn=false",
                shadowOf(page).getLastLoadedUrl());
    }
}
