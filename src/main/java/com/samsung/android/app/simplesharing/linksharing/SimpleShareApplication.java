/*
 * Sets up the whole process once at startup, in onCreate. It first fills the shared static
 * context, then initializes the image, log, preference, analytics and SDK singletons in order.
 * After that it fixes the default share mode, starts and schedules background work only when
 * permissions are granted, and reconciles the launcher shortcut with its preference. It then
 * enables GcmReceiver only when the installed com.google.android.gms package carries a matching
 * signature, and finally hands over to LinkSharingApplication, which also supplies the Dagger
 * injector.
 */
package com.samsung.android.app.simplesharing.linksharing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageMemoryCache;
import com.samsung.android.app.simplesharing.linksharing.common.image.network.ImageNetworkInit;
import com.samsung.android.app.simplesharing.linksharing.common.log.CrashHandler;
import com.samsung.android.app.simplesharing.linksharing.common.log.LogInitializer;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.ShortcutUtil;
import com.samsung.android.app.simplesharing.linksharing.receiver.GcmReceiver;
import com.samsung.android.app.simplesharing.linksharing.receiver.InitReceiver;
import com.samsung.android.app.simplesharing.linksharing.receiver.QuotaChangeReceiver;
import com.samsung.android.app.simplesharing.linksharing.working.WorkerStarter;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.AlarmScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.ServiceScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.rshare.RshareManager;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

public class SimpleShareApplication extends DaggerApplication {

    /**
     * Compared with Signature.equals against each signing signature of the com.google.android.gms
     * package in enableGcmComponent. A match is the only way GcmReceiver gets enabled there.
     */
    private static final Signature GOOGLE_SIGNATURE = new Signature("308204433082032ba003020102020900c2e08746644a308d300d06092a864886f70d01010405003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3038303832313233313333345a170d3336303130373233313333345a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820120300d06092a864886f70d01010105000382010d00308201080282010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193db2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c17154d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d93081d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382df6be398e4d786a5a178a4763074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964820900c2e08746644a308d300c0603551d13040530030101ff300d06092a864886f70d010104050003820101006dd252ceef85302c360aaace939bcff2cca904bb5d7a1661f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae35712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f6009ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759f30112687ff621410c069308a");

    /**
     * Written once in onCreate, so getAppContext returns null to any caller that runs before
     * Application.onCreate.
     */
    private static Context appContext;
    /**
     * Created lazily by getRshareManager and then kept for the life of the process.
     */
    private static RshareManager rshareManager;

    /** The application's context, for the old receivers' helpers that have none at hand. */
    public static Context getAppContext() {
        return appContext;
    }

    /** The sharing SDK's client, for the old action trigger service. */
    public static synchronized RshareManager getRshareManager() {
        // The method is static synchronized, so this check-and-create runs under the class lock
        // and concurrent first callers all get one instance.
        if (rshareManager == null) {
            rshareManager = new RshareManager();
        }
        return rshareManager;
    }

    @Override
    public void onCreate() {
        // DaggerApplication.onCreate performs the application injection, obtaining its injector
        // through applicationInjector() below.
        super.onCreate();
        Context context = getApplicationContext();
        // Stored before any initializer runs, so startup helpers that call getAppContext already
        // see it.
        appContext = context;

        // Image, log and preference initialization
        ImageCache.init(context);
        // Placed before the later steps that call Logger.info and Logger.error.
        LogInitializer.init(AppConfig.getInstance().getLogSetting());
        ImageNetworkInit.init(context);
        PrefManager.init(context);
        // The size argument works out to 7 * 1024 * 1024 = 7,340,032.
        ImageMemoryCache.getInstance().init(context, 7 * 1024 * 1024);

        // With readAgain false, the defaults from R.xml.preferences are applied only if they have
        // not been applied before, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        MediaDataUtil.init(context);
        ResourceUtil.init(context);
        FeatureFlags.init(context);
        AnalyticsLogger.init(this);
        // start() comes after init(this), which receives the application instance.
        AnalyticsLogger.start();
        // The bundled sign-up SDK, whose sign-in state is the device's registration
        EnhancedFeaturesInitializer.initialize(context);

        // Set default shareMode
        if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_GET_SHARE_POLICY)) {
            if (PrefManager.getShareMode() == 0) {
                PrefManager.setShareMode(2);
            }
        }

        // Runs whatever the permission state, while start and every scheduler below wait for
        // granted permissions.
        WorkerStarter.prepare(context);

        // Without the permissions, this process start runs no worker, schedules nothing and
        // registers no date-change receiver.
        if (PermissionChecker.hasPermissions(context)) {
            WorkerStarter.start(context);
            ServiceScheduler.schedule(context);
            AlarmScheduler.schedulePrimary(context);
            AlarmScheduler.scheduleSecondary(context);
            SyncScheduler.schedule(context);
            registerDateChangeReceiver(context);
        }

        boolean isLaunchableApp = ShortcutUtil.isLaunchableApp(context);
        Logger.info("isLaunchableApp: " + isLaunchableApp, "SimpleShareApplication");

        // Three cases are handled. If the app is not launchable and either standalone mode is on
        // or the switch is set, the shortcut is added. If it is launchable and the switch is off,
        // the switch is turned on. Otherwise nothing changes.
        if (!isLaunchableApp && (FeatureFlags.isStandaloneMode() || PrefManager.getShortcutSwitch())) {
            Logger.info("ShortCutUtil.addToAppTray: ", "SimpleShareApplication");
            ShortcutUtil.addToAppTray(context);
        } else if (isLaunchableApp && !PrefManager.getShortcutSwitch()) {
            Logger.info("PrefManager.setShortcutSwitch: ", "SimpleShareApplication");
            PrefManager.setShortcutSwitch(true);
        }

        // Runs on every start, but it only ever enables the component and never disables it.
        enableGcmComponent();

        // LocalBroadcastManager delivers only in-process broadcasts with this action. The receiver
        // is never unregistered, so it lives as long as the process.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                new InitReceiver(), new IntentFilter("com.samsung.android.app.simplesharing.init_sdk_quota"));

        if (FeatureFlags.isCrashHandlerEnabled()) {
            installCrashHandler();
        }

        // The newest generation's components (workers, screens, receivers) and their injector
        LinkSharingApplication.init(context, this);
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return LinkSharingApplication.component(this);
    }

    /**
     * Registers only when daily quota is supported. It is registered on the application context
     * and never unregistered, so it lasts for the process.
     */
    private void registerDateChangeReceiver(Context context) {
        if (FeatureFlags.isDailyQuotaSupported()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            context.registerReceiver(new QuotaChangeReceiver(), filter);
        }
    }

    /**
     * Looks up the signatures of com.google.android.gms and enables GcmReceiver on the first one
     * equal to GOOGLE_SIGNATURE. If the array is null or nothing matches, the component state is
     * left untouched. If the package is not installed, NameNotFoundException is only logged.
     * DONT_KILL_APP keeps the running process alive while the state changes.
     */
    private void enableGcmComponent() {
        try {
            PackageManager pm = getPackageManager();
            ComponentName name = new ComponentName("com.samsung.android.app.simplesharing", GcmReceiver.class.getCanonicalName());
            PackageInfo packageInfo = pm.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
            Signature[] signatureArr = packageInfo.signatures;
            if (signatureArr != null) {
                for (Signature signature : signatureArr) {
                    if (GOOGLE_SIGNATURE.equals(signature)) {
                        // valid enabled signature
                        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        Logger.info("enable gcm component", "SimpleShareApplication");
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            Logger.error("disable gcm component", ignore, "SimpleShareApplication");
        }
    }

    private void installCrashHandler() {
        // Wraps the previous default handler inside the CrashHandler, so that handler is handed
        // along rather than lost. The new handler then becomes the default for every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getBaseContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }
}
