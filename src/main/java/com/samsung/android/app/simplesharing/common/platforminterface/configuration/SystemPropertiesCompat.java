/*
 * Reports whether the device is a ship build by reading the system property ro.product_ship. It
 * picks one of two readers once: the SEM property API on SEP devices, or a reflective call to
 * android.os.SystemProperties.get elsewhere. The single instance lives in a holder class, so the
 * choice happens on the first getInstance call. Class initialisation then runs it exactly once.
 */
package com.samsung.android.app.simplesharing.common.platforminterface.configuration;

import android.os.SemSystemProperties;

import com.samsung.android.app.simplesharing.common.PlatformUtil;
import com.samsung.android.app.simplesharing.common.SLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class SystemPropertiesCompat {
    private static final List<String> CHINA_MODEL_LIST =
            Arrays.asList("CHM", "CHU", "CTC", "CHC", "CHN", "CBK", "C64");
    private static final List<String> KOREA_MODEL_LIST =
            Arrays.asList("KOO", "KTC", "KTO", "LUC", "LUO", "SKC", "SKO", "K01", "K02");
    private final SystemPropertiesInterface mImpl;

    private SystemPropertiesCompat(SystemPropertiesInterface impl) {
        mImpl = impl;
    }

    public static SystemPropertiesCompat getInstance() {
        return SystemPropertiesCompat.LazyHolder.INSTANCE;
    }

    public boolean isShipBuild() {
        return mImpl.isShipBuild();
    }

    private interface SystemPropertiesInterface {
        boolean isShipBuild();
    }

    private static class SystemPropertiesGedImpl implements SystemPropertiesInterface {
        private Class<?> mSystemPropertiesClass;
        private Method mSystemPropertiesGet;

        /**
         * Looks up the class and the Method on first use and caches them for later reads; any
         * failure is logged and returns null.
         */
        private String getSystemProperties(String propertyName) {
            try {
                if (null == mSystemPropertiesClass) {
                    mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
                }
                if (null == mSystemPropertiesGet) {
                    mSystemPropertiesGet =
                            mSystemPropertiesClass.getMethod("get", String.class);
                }
                // get is static, so the receiver argument passed to invoke is ignored.
                return (String) mSystemPropertiesGet.invoke(mSystemPropertiesClass, propertyName);
            } catch (Exception e) {
                SLog.e(SystemPropertiesCompat.class.getSimpleName(), e);
                return null;
            }
        }

        @Override
        public boolean isShipBuild() {
            // equalsIgnoreCase(null) is false, so a failed reflective read counts as not a ship
            // build.
            return "true".equalsIgnoreCase(getSystemProperties("ro.product_ship"));
        }
    }

    private static class SystemPropertiesSemImpl implements SystemPropertiesInterface {
        @Override
        public boolean isShipBuild() {
            // Same rule as the reflective reader; a missing property gives false.
            return "true".equalsIgnoreCase(getString("ro.product_ship"));
        }

        public String getString(String propertyKey) {
            return SemSystemProperties.get(propertyKey);
        }
    }

    /**
     * INSTANCE is built when LazyHolder is first touched, which is the first getInstance call, not
     * when the outer class loads.
     */
    private static class LazyHolder {
        private static final SystemPropertiesCompat INSTANCE;

        static {
            SystemPropertiesCompat.SystemPropertiesInterface systemPropertiesImpl;
            if (PlatformUtil.isSepDevice()) {
                systemPropertiesImpl = new SystemPropertiesCompat.SystemPropertiesSemImpl();
            } else {
                systemPropertiesImpl = new SystemPropertiesCompat.SystemPropertiesGedImpl();
            }
            INSTANCE = new SystemPropertiesCompat(systemPropertiesImpl);
        }

        private LazyHolder() {
        }
    }
}
