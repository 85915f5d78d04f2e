/*
 * Collects phone numbers into a list of PhoneNumberInfo entries, kept in the order they were
 * added. Each number is given either as one msisdn string or as a ccc plus phonenumber pair.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class GetDuidRequest {
    private ArrayList<PhoneNumberInfo> phonenumberList = new ArrayList<PhoneNumberInfo>();

    public GetDuidRequest(){

    }

    public void add(String msisdn) {
        PhoneNumberInfo pNumberInfo = new PhoneNumberInfo(msisdn);
        // No duplicate check is made, so adding the same number twice gives two entries.
        phonenumberList.add(pNumberInfo);
    }

    public void add(String ccc, String phonenumber) {
        PhoneNumberInfo pNumberInfo = new PhoneNumberInfo(ccc, phonenumber);
        phonenumberList.add(pNumberInfo);
    }

    /**
     * Returns the live list, so changes the caller makes to it change this request.
     */
    public ArrayList<PhoneNumberInfo> getPhonenumberList() {
        return phonenumberList;
    }


    /**
     * Only the fields that the chosen constructor sets are filled, and the others stay null. For
     * example, PhoneNumberInfo("x") has a null ccc and phonenumber.
     */
    public static class PhoneNumberInfo {
        private String msisdn;
        private String ccc; // Country Calling Code
        private String phonenumber;

        public PhoneNumberInfo(String msisdn) {
            this.msisdn = msisdn;
        }

        public PhoneNumberInfo(String ccc, String phonenumber) {
            this.phonenumber = phonenumber;
            this.ccc = ccc;
        }

        public String getMsisdn() { return msisdn; }
        public String getCcc() { return ccc; }
        public String getPhonenumber() { return phonenumber; }
    }
}
