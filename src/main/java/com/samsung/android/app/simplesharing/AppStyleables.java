package com.samsung.android.app.simplesharing;

/** The app's own view attributes (declare-styleable in res/values/attrs_view.xml). */
public final class AppStyleables {

    public static final class CustomStyleables {
        /** CustomButton's attributes: index 0 its font (customTypeface). */
        public static final int[] CustomButton = R.styleable.CustomButton;

        private CustomStyleables() {
        }
    }

    private AppStyleables() {
    }
}
