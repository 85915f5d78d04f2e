package com.samsung.android.app.simplesharing;

/** Which box the viewed item is in: received (IN_BOX) or sent (OUT_BOX). */
public enum BoxType {
    IN_BOX, OUT_BOX
}
