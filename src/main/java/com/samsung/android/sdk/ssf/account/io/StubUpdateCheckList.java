/*
 * Holds a result code and message plus a list of StubUpdateCheck entries, with the same fields as
 * the entry package's class of this name.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.account.io.entry.EntryField;
import com.samsung.android.sdk.ssf.account.io.entry.StubUpdateCheck;

import java.util.ArrayList;

public class StubUpdateCheckList extends Entry{

	public String resultCode;
	public String resultMsg;

	/**
	 * EntryField records the element class, which generics do not keep at runtime. The list starts
	 * empty rather than null.
	 */
	@EntryField(type=StubUpdateCheck.class)
	public ArrayList<StubUpdateCheck> appInfo = new ArrayList<StubUpdateCheck>();
	
}
