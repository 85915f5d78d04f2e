/*
 * Checked exception type that adds no members of its own to Exception.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.linkprocess.link;

public class LinkProcessException extends Exception {

}
