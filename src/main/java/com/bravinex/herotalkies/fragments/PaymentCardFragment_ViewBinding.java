/*
 * Connects a PaymentCardFragment to the views of its inflated layout, and later disconnects it.
 * The constructor looks up each view by resource id inside source and writes it straight into a
 * field of the fragment, so those fields must be reachable from this package. unbind then nulls
 * the same fields. The binding holds the only link back to the fragment, and unbind may run once:
 * a second call throws. Construction must happen on the UI thread, after the layout holding every
 * listed id has been inflated.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;

public class PaymentCardFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the binding as spent.
   */
  private PaymentCardFragment target;

  @UiThread
  public PaymentCardFragment_ViewBinding(PaymentCardFragment target, View source) {
    this.target = target;

    // Each lookup is required: when the id is absent from source, or the view found is not the
    // requested class, ButterKnife's Utils throws, and the quoted field description is what its
    // error message names.
    target.cardTypeLogo = Utils.findRequiredViewAsType(source, R.id.ivCardType, "field 'cardTypeLogo'", ImageView.class);
    target.etCardNumber = Utils.findRequiredViewAsType(source, R.id.etCardNumber, "field 'etCardNumber'", EditText.class);
    target.payment_message = Utils.findRequiredViewAsType(source, R.id.payment_message, "field 'payment_message'", TextView.class);
    target.etCardHolderName = Utils.findRequiredViewAsType(source, R.id.etCardHolderName, "field 'etCardHolderName'", EditText.class);
    target.etCardExpiryMonth = Utils.findRequiredViewAsType(source, R.id.etCardExpiryMonth, "field 'etCardExpiryMonth'", EditText.class);
    target.etCardExpiryYear = Utils.findRequiredViewAsType(source, R.id.etCardExpiryYear, "field 'etCardExpiryYear'", EditText.class);
    target.etCardCvvNumber = Utils.findRequiredViewAsType(source, R.id.etCardCvvNumber, "field 'etCardCvvNumber'", EditText.class);
    target.etAddressLineOne = Utils.findRequiredViewAsType(source, R.id.etAddressLineOne, "field 'etAddressLineOne'", EditText.class);
    target.etAddressLineTwo = Utils.findRequiredViewAsType(source, R.id.etAddressLineTwo, "field 'etAddressLineTwo'", EditText.class);
    target.etZipCode = Utils.findRequiredViewAsType(source, R.id.etZipCode, "field 'etZipCode'", EditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.etCity, "field 'etCity'", EditText.class);
    target.btCountry = Utils.findRequiredViewAsType(source, R.id.btCountry, "field 'btCountry'", Button.class);
    target.iv_country_flag_icon = Utils.findRequiredViewAsType(source, R.id.iv_country_flag_icon, "field 'iv_country_flag_icon'", ImageView.class);
    target.etState = Utils.findRequiredViewAsType(source, R.id.etState, "field 'etState'", EditText.class);
    target.etCouponCode = Utils.findRequiredViewAsType(source, R.id.etCouponCode, "field 'etCouponCode'", EditText.class);
    // couponLayout, rentDetailLayout and linearlayout use the untyped lookup, so they arrive as
    // plain View and any View subtype in the layout is accepted.
    target.couponLayout = Utils.findRequiredView(source, R.id.couponLayout, "field 'couponLayout'");
    // Field and id names differ here and below (couponvalid from CouponValid, acceptTC from
    // tvAcceptTC, bg from paymentbg); the id is what must exist in the layout.
    target.couponvalid = Utils.findRequiredViewAsType(source, R.id.CouponValid, "field 'couponvalid'", IconicsImageView.class);
    target.acceptTC = Utils.findRequiredViewAsType(source, R.id.tvAcceptTC, "field 'acceptTC'", TextView.class);
    target.movie_image = Utils.findRequiredViewAsType(source, R.id.movie_image, "field 'movie_image'", ImageView.class);
    target.rentDetailLayout = Utils.findRequiredView(source, R.id.rentDetailLayout, "field 'rentDetailLayout'");
    target.rentDetails = Utils.findRequiredViewAsType(source, R.id.rentDetails, "field 'rentDetails'", TextView.class);
    target.couponText = Utils.findRequiredViewAsType(source, R.id.couponText, "field 'couponText'", TextView.class);
    target.bg = Utils.findRequiredViewAsType(source, R.id.paymentbg, "field 'bg'", ImageView.class);
    target.btContinue = Utils.findRequiredViewAsType(source, R.id.btContinue, "field 'btContinue'", Button.class);
    target.linearlayout = Utils.findRequiredView(source, R.id.linearlayout, "field 'linearlayout'");
  }

  @Override
  public void unbind() {
    PaymentCardFragment target = this.target;
    // Copying the field into a local and clearing it before touching the views makes a repeated
    // unbind fail fast instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field lets the destroyed view hierarchy be collected while the fragment
    // object lives on; this list must match the constructor's list field for field.
    target.cardTypeLogo = null;
    target.etCardNumber = null;
    target.payment_message = null;
    target.etCardHolderName = null;
    target.etCardExpiryMonth = null;
    target.etCardExpiryYear = null;
    target.etCardCvvNumber = null;
    target.etAddressLineOne = null;
    target.etAddressLineTwo = null;
    target.etZipCode = null;
    target.etCity = null;
    target.btCountry = null;
    target.iv_country_flag_icon = null;
    target.etState = null;
    target.etCouponCode = null;
    target.couponLayout = null;
    target.couponvalid = null;
    target.acceptTC = null;
    target.movie_image = null;
    target.rentDetailLayout = null;
    target.rentDetails = null;
    target.couponText = null;
    target.bg = null;
    target.btContinue = null;
    target.linearlayout = null;
  }
}
