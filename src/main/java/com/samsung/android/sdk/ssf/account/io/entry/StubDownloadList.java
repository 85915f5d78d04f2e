/*
 * Entry holding StubDownload items in appInfo, tagged with EntryField so the element class is
 * known at runtime.
 */
package com.samsung.android.sdk.ssf.account.io.entry;

import java.util.ArrayList;

public class StubDownloadList extends Entry{

	@EntryField(type=StubDownload.class)
	public ArrayList<StubDownload> appInfo = new ArrayList<StubDownload>();
}
