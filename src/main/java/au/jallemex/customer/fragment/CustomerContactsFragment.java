/*
 * Builds the contact step from the shared CustomerUtils.newBooking. show() joins the names, the
 * business name (for a commercial contact) and up to three mobiles, phones and emails into one
 * text, and labels the profile. Each add-contact result puts an EditText tagged with its
 * ContactDetail.Type into ll_items. On Next those values fill the first free slot of their kind,
 * the fields are cleared, and the whole contact goes as JSON through parent.saveQuote with the
 * business profile id. Picking a profile copies its id from newBooking to CustomerUtils.response
 * when one exists.
 */
package au.jallemex.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.db.ContactDetail;
import au.jallemex.customer.dialog.CustomerAddContactDialog;
import au.jallemex.customer.dialog.SelectProfileDialog;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.Objects;

import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * Booking step with the booking's contact: the signed-in customer's names, numbers and emails,
 * plus any number or email added through CustomerAddContactDialog, and the profile the booking is
 * for (SelectProfileDialog: personal, or a business profile with its name). Next keeps them with
 * the quote.
 */
public class CustomerContactsFragment extends Fragment implements IOnNextClickListener {
    /**
     * Request code the add dialog returns with; onActivityResult ignores any other.
     */
    private static final int ADD_CONTACT = 1;
    private TextView tv_step_value, tv_step_other;
    /**
     * Holds only the EditTexts added by onActivityResult; onNextClick casts every child to
     * EditText.
     */
    private ViewGroup ll_items;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_booking_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_title)).setText(R.string.contacts_title);
        tv_step_value = view.findViewById(R.id.tv_step_value);
        ll_items = view.findViewById(R.id.ll_items);
        TextView tv_step_add = view.findViewById(R.id.tv_step_add);
        tv_step_add.setText(R.string.add_contact_label);
        tv_step_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerAddContactDialog dialog = new CustomerAddContactDialog();
                // Makes the dialog's result arrive in onActivityResult with ADD_CONTACT.
                dialog.setTargetFragment(CustomerContactsFragment.this, ADD_CONTACT);
                dialog.show(getParentFragmentManager(), "CustomerAddContactDialog");
            }
        });
        tv_step_other = view.findViewById(R.id.tv_step_other);
        tv_step_other.setVisibility(View.VISIBLE);
        tv_step_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectProfileDialog.newInstance(getActivity(), new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                        // the booking is sent for the profile chosen
                        if (CustomerUtils.response != null) {
                            // With no response object, the chosen id stays only in newBooking, and
                            // Next sends 0 as business_profile_id.
                            CustomerUtils.response.setProfile_id(CustomerUtils.newBooking.getProfile_id());
                        }
                        show();
                    }

                    @Override
                    public void onSuccess(int value) {
                    }

                    @Override
                    public void onFailed() {
                    }
                }).show(getParentFragmentManager(), "SelectProfileDialog");
            }
        });
        // Fills the text at creation; it runs again after a profile is picked and after Next.
        show();
        return view;
    }

    /** The type (ContactDetail.Type) chosen in CustomerAddContactDialog: a field for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog, another request or missing data adds no field.
        if (requestCode != ADD_CONTACT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ContactDetail.Type type = (ContactDetail.Type) data.getSerializableExtra("key");
        EditText field = new EditText(getActivity());
        field.setTag(type);
        // Only MOBILE and PHONE get their own hints, and any other type gets the email hint. Only
        // EMAIL gets the email keyboard, and the rest get the phone pad.
        field.setHint(type == ContactDetail.Type.MOBILE ? R.string.contact_mobile : type == ContactDetail.Type.PHONE ? R.string.contact_phone : R.string.contact_email);
        field.setInputType(type == ContactDetail.Type.EMAIL ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
        ll_items.addView(field);
        field.requestFocus();
    }

    private void show() {
        NewBooking b = CustomerUtils.newBooking;
        // Business only when the contact type matches the commercial string, ignoring case, and a
        // business name is set. For example, type "Commercial" with an empty name still shows the
        // personal profile.
        boolean business = getString(R.string.commercial).equalsIgnoreCase(b.getContactType()) && !TextUtils.isEmpty(b.getBusinessName());
        // Nulls become "" so no "null" text appears, and trim drops the space when a name is
        // missing. For example, first "Ann" with last null gives "Ann".
        StringBuilder contact = new StringBuilder((Objects.toString(b.getFirstName(), "") + " " + Objects.toString(b.getLastName(), "")).trim());
        for (String detail : new String[]{business ? b.getBusinessName() : null, b.getMobile1(), b.getMobile2(), b.getMobile3(),
                b.getPhone1(), b.getPhone2(), b.getPhone3(), b.getEmail1(), b.getEmail2(), b.getEmail3()}) {
            if (!TextUtils.isEmpty(detail)) {
                // A newline only goes between entries, so with no name the text starts with the
                // first non-empty detail.
                contact.append(contact.length() == 0 ? "" : "\n").append(detail);
            }
        }
        tv_step_value.setText(contact.toString());
        tv_step_other.setText(getString(R.string.booking_for, business ? b.getBusinessName() : getString(R.string.personal_profile)));
    }

    @Override
    public boolean onNextClick() {
        return true;
    }

    /** The added numbers and emails take the contact's next free places, then the contact goes with the quote. */
    @Override
    public void onNextClick(MakeBookingActivity parent) {
        NewBooking b = CustomerUtils.newBooking;
        // Empty fields are skipped; each value goes to the first empty slot of its type.
        for (int i = 0; i < ll_items.getChildCount(); i++) {
            EditText field = (EditText) ll_items.getChildAt(i);
            String value = field.getText().toString().trim();
            if (value.isEmpty()) {
                continue;
            }
            if (field.getTag() == ContactDetail.Type.MOBILE) {
                // With all three mobiles already set, mobile3 is overwritten. For example, mobile1
                // set plus two added mobiles fills mobile2 then mobile3, and a third added one
                // replaces mobile3.
                if (TextUtils.isEmpty(b.getMobile1())) b.setMobile1(value);
                else if (TextUtils.isEmpty(b.getMobile2())) b.setMobile2(value);
                else b.setMobile3(value);
            } else if (field.getTag() == ContactDetail.Type.PHONE) {
                if (TextUtils.isEmpty(b.getPhone1())) b.setPhone1(value);
                else if (TextUtils.isEmpty(b.getPhone2())) b.setPhone2(value);
                else b.setPhone3(value);
            } else {
                if (TextUtils.isEmpty(b.getEmail1())) b.setEmail1(value);
                else if (TextUtils.isEmpty(b.getEmail2())) b.setEmail2(value);
                else b.setEmail3(value);
            }
        }
        // Fields are removed once copied into newBooking, so pressing Next again does not add them
        // twice; show() then lists them in the summary.
        ll_items.removeAllViews();
        show();
        JSONObject contact = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so unset fields are left out of
            // the JSON.
            contact.put("first_name", b.getFirstName()).put("last_name", b.getLastName()).put("contact_type", b.getContactType())
                    .put("business_name", b.getBusinessName()).put("mobile1", b.getMobile1()).put("mobile2", b.getMobile2())
                    .put("mobile3", b.getMobile3()).put("phone1", b.getPhone1()).put("phone2", b.getPhone2()).put("phone3", b.getPhone3())
                    .put("email1", b.getEmail1()).put("email2", b.getEmail2()).put("email3", b.getEmail3());
        } catch (Exception e) {
            // If a put fails, the keys put before it are still sent.
            e.printStackTrace();
        }
        // The profile id comes from CustomerUtils.response, or 0 when there is none.
        parent.saveQuote("1", new FormBody.Builder()
                .add("contact", contact.toString())
                .add("business_profile_id", "" + (CustomerUtils.response != null ? CustomerUtils.response.getProfile_id() : 0)), true);
    }
}
