/*
 * Collects card and billing details, checks them on the device, then posts them as one JSON object
 * through the SDK's data store. onViewCreated reads the arguments once and sets rentModel, which
 * picks rental or plan mode for both the header text and the fields submit sends. The country
 * picker and saved state both go through onCountryChosen, the only place countryCode is written,
 * and validate refuses to send until it is set. Continue runs validate and then submit, which
 * disables the button until the backend answers. Success finishes the activity and failure shows a
 * dialog.
 */
package com.bravinex.herotalkies.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.BaseFragment;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.RentModel;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.elrovia.picker.adapter.CountryFlagAdapter;
import com.elrovia.picker.listener.CountryChooser;
import com.elrovia.picker.model.Country;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.CardValidator;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Card and billing address form. With a "rentModel" argument it pays for that rental; otherwise
 * for the plan in "subscription_plan_id" (with "addon_id", "totalAmount", "currency_type" and
 * "referral"). The details go to the backend, which charges the card or declines it.
 */
public class PaymentCardFragment extends BaseFragment implements CountryChooser {

    /**
     * Form views, read by onViewCreated, validate and submit and hidden or shown per mode; nothing
     * in this class assigns them.
     */
    ImageView cardTypeLogo;
    EditText etCardNumber;
    TextView payment_message;
    EditText etCardHolderName;
    EditText etCardExpiryMonth;
    EditText etCardExpiryYear;
    EditText etCardCvvNumber;
    EditText etAddressLineOne;
    EditText etAddressLineTwo;
    EditText etZipCode;
    EditText etCity;
    Button btCountry;
    ImageView iv_country_flag_icon;
    EditText etState;
    EditText etCouponCode;
    View couponLayout;
    IconicsImageView couponvalid;
    TextView acceptTC;
    ImageView movie_image;
    View rentDetailLayout;
    TextView rentDetails;
    TextView couponText;
    ImageView bg;
    Button btContinue;
    View linearlayout;

    /**
     * Null means plan mode; set once in onViewCreated from the "rentModel" argument.
     */
    private RentModel rentModel;
    /**
     * Two-letter code of the chosen country, or null until one is picked; validate refuses null,
     * and onSaveInstanceState keeps it across recreation.
     */
    private String countryCode;
    /**
     * Built in onViewCreated; cardPattern reads it, so card checks must not run before that.
     */
    private CardValidator cardValidator;

    public PaymentCardFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are a separate Bundle filled from b, so keys added to b afterwards do not
     * reach the fragment.
     */
    public static PaymentCardFragment newInstance(Bundle b) {
        PaymentCardFragment fragment = new PaymentCardFragment();
        Bundle bundle = new Bundle();
        bundle.putAll(b);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_card, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments an empty Bundle stands in, so the lookups below give null or their
        // defaults instead of failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        rentModel = args.getParcelable("rentModel");
        cardValidator = new CardValidator(getActivity());

        // Rental mode shows the title, price and thumbnail and hides the coupon field; plan mode
        // shows the amount and currency from the arguments.
        if (rentModel != null) {
            rentDetailLayout.setVisibility(View.VISIBLE);
            couponLayout.setVisibility(View.GONE);
            rentDetails.setText("Rent " + rentModel.name + " for " + rentModel.price
                    + " (" + rentModel.getRentalHours() + " hours)");
            if (rentModel.thumbnailUrl != null) {
                Glide.with(this).load(rentModel.thumbnailUrl).into(movie_image);
            }
            payment_message.setText("Pay " + rentModel.price + " to rent this title");
        } else {
            rentDetailLayout.setVisibility(View.GONE);
            couponLayout.setVisibility(View.VISIBLE);
            String currency = args.getString("currency_type", "");
            payment_message.setText("Pay " + args.getString("totalAmount", "") + " " + currency);
        }
        couponvalid.setVisibility(View.GONE);
        couponText.setText("");
        acceptTC.setText("By continuing you accept the Terms and Conditions");
        // INVISIBLE rather than GONE keeps the logo's space, so the row does not shift when a card
        // type is recognised.
        cardTypeLogo.setVisibility(View.INVISIBLE);

        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-run on every edit with the text as typed, spaces included; validate strips
                // the spaces before its own check.
                CardValidator.CardPattern pattern = cardPattern(s.toString());
                if (pattern != null) {
                    cardTypeLogo.setImageDrawable(pattern.getIcon());
                    cardTypeLogo.setVisibility(View.VISIBLE);
                } else {
                    cardTypeLogo.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only the code was saved; a Country is rebuilt from it and passed through
        // onCountryChosen, which restores countryCode and the button label together.
        if (savedInstanceState != null && savedInstanceState.containsKey("country_code")) {
            Country country = new Country();
            country.setCode(savedInstanceState.getString("country_code"));
            onCountryChosen(country.getName(), country.getDialCode(), country.getCode());
        }
        btCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate reports only the first failing check, so the user fixes one field at a
                // time.
                String problem = validate();
                if (problem != null) {
                    Toast.makeText(getActivity(), problem, Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a country is chosen, which is why the restore side checks
        // containsKey.
        if (countryCode != null) {
            outState.putString("country_code", countryCode);
        }
    }

    /**
     * The first pattern in getPatterns order that matches wins; null means no known card type,
     * which hides the logo and fails validate.
     */
    private CardValidator.CardPattern cardPattern(String number) {
        for (CardValidator.CardPattern pattern : cardValidator.getPatterns()) {
            if (pattern.matchesCardNumber(number)) {
                return pattern;
            }
        }
        return null;
    }

    /**
     * Every country the device knows, by name.
     */
    private void showCountryPicker() {
        // One entry per code from Locale.getISOCountries, the two-letter ISO 3166 codes the
        // runtime knows.
        final List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Country country = new Country();
            country.setCode(code);
            countries.add(country);
        }
        // Case-insensitive sort by name; the click handler indexes this same sorted list, so it
        // must stay the list given to the adapter.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new CountryFlagAdapter(getActivity(), countries));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Country")
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Set after create because the handler needs the dialog to dismiss it; position maps
        // straight into countries.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Country country = countries.get(position);
                onCountryChosen(country.getName(), country.getDialCode(), country.getCode());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onCountryChosen(String name, String dialCode, String code) {
        // The one writer of countryCode, shared by the picker and state restore.
        countryCode = code;
        btCountry.setText(name);
    }

    /**
     * Returns what is wrong with the form, or null when it can be sent.
     */
    private String validate() {
        // Spaces are removed first, so "4111 1111 1111 1111" is checked as 16 digits.
        String number = etCardNumber.getText().toString().replace(" ", "");
        // Anything under 12 digits fails before the patterns are tried.
        if (number.length() < 12 || cardPattern(number) == null) {
            return "Please enter a valid card number";
        }
        if (TextUtils.isEmpty(etCardHolderName.getText().toString().trim())) {
            return "Please enter the name on the card";
        }
        // parse gives -1 for an empty or non-numeric field, which fails the month range check
        // below, and a year of -1 is always before this year.
        int month = parse(etCardExpiryMonth);
        int year = parse(etCardExpiryYear);
        // Two-digit years are taken as 20xx: "27" becomes 2027, while "2027" is left as it is.
        if (year >= 0 && year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 puts it on the same 1 to 12 scale as the typed
        // month.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // A card passes through the end of its expiry month: if this is month 5, month 5 of this
        // year passes and month 4 fails.
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) {
            return "Please enter a valid expiry date";
        }
        String cvv = etCardCvvNumber.getText().toString().trim();
        // Exactly three or four digits, nothing else.
        if (!cvv.matches("[0-9]{3,4}")) {
            return "Please enter a valid CVV";
        }
        // Address line two and state are optional; line one, city and zip are required.
        if (TextUtils.isEmpty(etAddressLineOne.getText().toString().trim())
                || TextUtils.isEmpty(etCity.getText().toString().trim())
                || TextUtils.isEmpty(etZipCode.getText().toString().trim())) {
            return "Please enter your billing address";
        }
        if (countryCode == null) {
            return "Please choose your country";
        }
        return null;
    }

    /**
     * Trims before parsing, so " 07 " reads as 7.
     */
    private static int parse(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void submit() {
        // Same fallback as onViewCreated, so plan fields simply come out null when there are no
        // arguments.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        JSONObject details = new JSONObject();
        try {
            // The number goes without spaces, but the expiry fields go as typed, so a year entered
            // as "27" is sent as "27", not 2027.
            details.put("card_number", etCardNumber.getText().toString().replace(" ", ""));
            details.put("card_holder_name", etCardHolderName.getText().toString().trim());
            details.put("expiry_month", etCardExpiryMonth.getText().toString().trim());
            details.put("expiry_year", etCardExpiryYear.getText().toString().trim());
            details.put("cvv", etCardCvvNumber.getText().toString().trim());
            details.put("address_line_1", etAddressLineOne.getText().toString().trim());
            details.put("address_line_2", etAddressLineTwo.getText().toString().trim());
            details.put("city", etCity.getText().toString().trim());
            details.put("state", etState.getText().toString().trim());
            details.put("zip_code", etZipCode.getText().toString().trim());
            details.put("country", countryCode);
            // Rental sends only content_id; plan mode sends the plan, addon, amount, currency and
            // coupon. With org.json, putting a null value removes the key, so missing arguments
            // leave their keys out.
            if (rentModel != null) {
                details.put("content_id", rentModel.contentId);
            } else {
                details.put("plan_id", args.getString("subscription_plan_id"));
                details.put("addon_id", args.getString("addon_id"));
                details.put("amount", args.getString("totalAmount"));
                details.put("currency", args.getString("currency_type"));
                details.put("coupon_code", etCouponCode.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Blocks a second submit while the request is in flight; only the error path turns it back
        // on.
        btContinue.setEnabled(false);
        Request request = HerotalkiesSdk.getInstance().dataStore.submitCardPayment(details, rentModel != null,
                new Callbacks.StringCallback2() {
                    @Override
                    public void onResult(String status) {
                        // The response can arrive after the fragment has left its activity; then
                        // the result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        AnalyticsTracker.trackThankYouPage();
                        Toast.makeText(getActivity(), "Payment successful", Toast.LENGTH_LONG).show();
                        // On success the user is sent home and this payment activity is closed.
                        IntentHelper.launchMigrationHome(getActivity());
                        getActivity().finish();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Re-enabled so the user can correct the details and try again.
                        btContinue.setEnabled(true);
                        new MaterialDialog.Builder(getActivity())
                                .title("Payment failed")
                                .content(error.getDefaultMessage())
                                .positiveText("Ok")
                                .show();
                    }
                });
        // The request is built above, but it goes out only when added to the SDK's queue.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }
}
