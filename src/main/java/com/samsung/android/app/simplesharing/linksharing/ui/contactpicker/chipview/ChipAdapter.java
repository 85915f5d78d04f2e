/*
 * Builds one inflated chip per picked contact. When a chip's remove button is tapped, it tells the
 * remove listener and then the Observable's observers, passing the contact to both. Each call
 * makes a new view; the caller adds it to the parent, since inflate is told not to attach it.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;

import java.util.Observable;

/** Makes the chip of a picked contact: its name, an SMS mark, and a button that unpicks it. */
public class ChipAdapter extends Observable {

    /** Told that the user removed a chip. */
    public interface ChipRemoveListener {
        void onChipRemoved(ContactData contactData);
    }

    private final Context context;
    private final ChipRemoveListener listener;

    public ChipAdapter(Context context, ChipRemoveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public View createChipView(ViewGroup parent, final ContactData contact) {
        View chip = LayoutInflater.from(context).inflate(R.layout.contact_chip, parent, false);
        ((TextView) chip.findViewById(R.id.chip_name)).setText(contact.getName());
        ImageView sms = chip.findViewById(R.id.contact_sms_image);
        // The SMS mark shows unless the contact says to hide it; GONE also frees its space in the
        // chip.
        sms.setVisibility(contact.shouldHideSmsIcon() ? View.GONE : View.VISIBLE);
        View remove = chip.findViewById(R.id.chip_remove);
        // The button's spoken description includes the contact's name, so each chip's remove
        // button can be told apart.
        remove.setContentDescription(context.getString(R.string.remove_contact, contact.getName()));
        remove.setOnClickListener(v -> {
            listener.onChipRemoved(contact);
            // notifyObservers does nothing unless setChanged was called first.
            setChanged();
            notifyObservers(contact);
        });
        return chip;
    }
}
