/*
 * Feeds one canned update-check XML reply through XmlRequest.parseNetworkResponse and checks the
 * StubUpdateCheckList it builds. The top-level resultCode becomes a field, and the two appInfo
 * elements become two list entries, each with its own fields.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.samsung.android.sdk.ssf.account.io.HttpResultCode;
import com.samsung.android.sdk.ssf.account.io.entry.StubUpdateCheckList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An XML reply becomes its entry: fields by element name, a marked list one entry per element. */
@RunWith(RobolectricTestRunner.class)
public class XmlRequestTest {
    @Test
    public void parsesUpdateCheckReply() {
        // The unknown element with a child has no matching field and must not stop parsing. The
        // second appInfo has a resultCode but no versionCode, so each entry's fields are filled
        // independently.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultCode>0</resultCode>"
                + "<unknown><x>1</x></unknown><appInfo><appId>a.b</appId><versionCode>7</versionCode></appInfo>"
                + "<appInfo><appId>c.d</appId><resultCode>2</resultCode></appInfo></result>";
        XmlRequest<XmlResponse> request = new XmlRequest<>(Request.Method.GET, "http://127.0.0.1/",
                StubUpdateCheckList.class, 3, null);

        // The raw bytes go through the volley parse step, and result unwraps the parsed object
        // from the returned Response.
        XmlResponse response = request.parseNetworkResponse(new NetworkResponse(xml.getBytes())).result;

        assertEquals(HttpResultCode.SUCCESS, response.getHttpResultCode());
        StubUpdateCheckList list = (StubUpdateCheckList) response.getHttpResultObject();
        assertEquals("0", list.resultCode);
        assertEquals(2, list.appInfo.size());
        // Fields keep the element text as strings, so "7" stays a string and is not converted to a
        // number.
        assertEquals("7", list.appInfo.get(0).versionCode);
        assertEquals("c.d", list.appInfo.get(1).appId);
        assertEquals("2", list.appInfo.get(1).resultCode);
    }
}
