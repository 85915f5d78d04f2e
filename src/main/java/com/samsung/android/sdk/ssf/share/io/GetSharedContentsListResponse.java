/*
 * Wraps a list of ContentsTokenMeta that the constructor creates empty, so it starts non-null.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class GetSharedContentsListResponse
{
	public GetSharedContentsListResponse()
	{
		list = new ArrayList<ContentsTokenMeta>();
	}

	public ArrayList<ContentsTokenMeta> list;
}
