package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data;

/** One phone number of a contact: its data row, the number and its label. */
public class ContactItem {

    private final String dataId;
    private final String value;
    private final String label;

    public ContactItem(String dataId, String value, String label) {
        this.dataId = dataId;
        this.value = value;
        this.label = label;
    }

    public String getDataId() {
        return dataId;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
