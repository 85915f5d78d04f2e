/*
 * Holds one contact profile: a name, lists of events, addresses and emails, one organization, an
 * image reference string, raw image bytes and a status. The list fields stay null until a setter,
 * an add method or initMultiField creates them, so getters can return null. getImagUri turns the
 * image string into a contacts display-photo Uri, but only when that string parses as a positive
 * number. initMultiField gives empty defaults to flagged fields that are still null.
 */
package com.samsung.android.sdk.ssf.contact.io;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfo {
    protected String nm;
    protected List<EventInfo> evnt;
    protected List<AddressInfo> adrs;
    protected List<EmailInfo> mail;
    protected OrganizationInfo org;
    protected String img;
    protected byte[] imageByte;
    protected String status;

    public String getName() {
        return nm;
    }

    public void setName(String nm) {
        this.nm = nm;
    }

    public List<EventInfo> getEvent() {
        return evnt;
    }

    public void setEvent(List<EventInfo> evnt) {
        this.evnt = evnt;
    }

    /**
     * The list is created on first add. Because setEvent stores the caller's list reference, later
     * adds go into that same list object.
     */
    public void addEvent(EventInfo e) {
        if (evnt == null) {
            evnt = new ArrayList<>();
        }
        evnt.add(e);
    }

    public List<AddressInfo> getAddress() {
        return adrs;
    }

    public void setAddress(List<AddressInfo> adrs) {
        this.adrs = adrs;
    }

    public void addAddress(AddressInfo a) {
        if (adrs == null) {
            adrs = new ArrayList<>();
        }
        adrs.add(a);
    }

    public List<EmailInfo> getEmail() {
        return mail;
    }

    public void setEmail(List<EmailInfo> list) {
        this.mail = list;
    }

    public void addEmail(EmailInfo em) {
        if (mail == null) {
            mail = new ArrayList<>();
        }
        mail.add(em);
    }

    public OrganizationInfo getOrganization() {
        return org;
    }

    public void setOrganization(OrganizationInfo org) {
        this.org = org;
    }

    public String getImageUrl() {
        return img;
    }

    public void setImageUrl(String uri) {
        this.img = uri;
    }

    /**
     * Builds a display photo uri when the image url holds a numeric photo id.
     */
    @TargetApi(14)
    public Uri getImagUri() {
        Uri uri = null;
        // id starts at 0, so when parsing fails id keeps that value and the check below leaves uri
        // null.
        Long id = 0L;
        if (!TextUtils.isEmpty(img)) {
            try {
                id = Long.valueOf(img);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Only positive ids build a Uri. For example, "42" gives DisplayPhoto.CONTENT_URI with
            // 42 appended, while "0", "-5" or "abc" give null.
            if (id > 0L) {
                uri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, Long.valueOf(id));
            }
        }
        return uri;
    }

    public byte[] getImage() {
        return imageByte;
    }

    public void setImage(byte[] image) {
        this.imageByte = image;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Existing values are never overwritten. A field is filled only when it is null and its flag
     * is true, so calling this twice with the same flags changes nothing the second time.
     */
    public void initMultiField(boolean useMail, boolean useAddress, boolean useEvent,
            boolean useOrg, boolean useName, boolean useImage) {
        if ((mail == null) && useMail)
            mail = new ArrayList<>();
        if ((adrs == null) && useAddress)
            adrs = new ArrayList<>();
        if ((evnt == null) && useEvent)
            evnt = new ArrayList<>();
        // The organization gets three empty strings rather than staying null.
        if ((org == null) && useOrg)
            org = new OrganizationInfo("", "", "");
        if ((nm == null) && useName)
            nm = "";
        if ((img == null) && useImage)
            img = "";
    }
}
