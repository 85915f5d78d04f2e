/*
 * Runtime-visible field annotation whose type names the element class of a list field, as
 * StubDownloadList and StubUpdateCheckList use it on appInfo.
 */
package com.samsung.android.sdk.ssf.account.io.entry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface EntryField {
	Class type();
}
