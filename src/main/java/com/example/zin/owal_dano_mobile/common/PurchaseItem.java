/*
 * Holds one purchase-slip line as plain string fields with a getter and setter for each, and makes
 * it Parcelable so it can be passed through Android Bundles and Intents. writeToParcel writes the
 * 24 fields in a fixed order, and readFromParcel reads them back in that same order. CREATOR
 * rebuilds an instance through the protected Parcel constructor, which calls readFromParcel.
 */
package com.example.zin.owal_dano_mobile.common;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseItem implements Parcelable {
    /**
     * Every field is a String, including prices, amounts, discounts and the send flag. No value is
     * parsed or checked here, and any field may be null.
     */
    private String _pur_idx;
    private String _pur_bcode;
    private String _pur_type;
    private String _pur_sup_code;
    private String _pur_sup_name;
    private String _pur_slip;
    private String _pur_date;
    private String _pur_item_code;
    private String _pur_item_name;
    private String _pur_item_tax;
    private String _pur_item_buyCost;
    private String _pur_sup_type;
    private String _pur_item_salePrice;
    private String _pur_item_eventPrice;
    private String _pur_amount;
    private String _pur_cost;
    private String _pur_cost_amount;
    private String _pur_item_loc;
    private String _pur_item_discount;
    private String _pur_item_discount_per;
    private String _pur_send_yn;
    private String _item_kind;
    private String _supplier;
    private String _resultCode;

    /**
     * The accessors only read or assign the field, with no validation or conversion.
     */
    public String get_pur_idx() {
        return _pur_idx;
    }

    public void set_pur_idx(String _pur_idx) {
        this._pur_idx = _pur_idx;
    }

    public String get_pur_bcode() {
        return _pur_bcode;
    }

    public void set_pur_bcode(String _pur_bcode) {
        this._pur_bcode = _pur_bcode;
    }

    public String get_pur_type() {
        return _pur_type;
    }

    public void set_pur_type(String _pur_type) {
        this._pur_type = _pur_type;
    }

    public String get_pur_sup_code() {
        return _pur_sup_code;
    }

    public void set_pur_sup_code(String _pur_sup_code) {
        this._pur_sup_code = _pur_sup_code;
    }

    public String get_pur_sup_name() {
        return _pur_sup_name;
    }

    public void set_pur_sup_name(String _pur_sup_name) {
        this._pur_sup_name = _pur_sup_name;
    }

    public String get_pur_slip() {
        return _pur_slip;
    }

    public void set_pur_slip(String _pur_slip) {
        this._pur_slip = _pur_slip;
    }

    public String get_pur_date() {
        return _pur_date;
    }

    public void set_pur_date(String _pur_date) {
        this._pur_date = _pur_date;
    }

    public String get_pur_item_code() {
        return _pur_item_code;
    }

    public void set_pur_item_code(String _pur_item_code) {
        this._pur_item_code = _pur_item_code;
    }

    public String get_pur_item_name() {
        return _pur_item_name;
    }

    public void set_pur_item_name(String _pur_item_name) {
        this._pur_item_name = _pur_item_name;
    }

    public String get_pur_item_tax() {
        return _pur_item_tax;
    }

    public void set_pur_item_tax(String _pur_item_tax) {
        this._pur_item_tax = _pur_item_tax;
    }

    public String get_pur_item_buyCost() {
        return _pur_item_buyCost;
    }

    public void set_pur_item_buyCost(String _pur_item_buyCost) {
        this._pur_item_buyCost = _pur_item_buyCost;
    }

    public String get_pur_sup_type() {
        return _pur_sup_type;
    }

    public void set_pur_sup_type(String _pur_sup_type) {
        this._pur_sup_type = _pur_sup_type;
    }

    public String get_pur_item_salePrice() {
        return _pur_item_salePrice;
    }

    public void set_pur_item_salePrice(String _pur_item_salePrice) {
        this._pur_item_salePrice = _pur_item_salePrice;
    }

    public String get_pur_item_eventPrice() {
        return _pur_item_eventPrice;
    }

    public void set_pur_item_eventPrice(String _pur_item_eventPrice) {
        this._pur_item_eventPrice = _pur_item_eventPrice;
    }

    public String get_pur_amount() {
        return _pur_amount;
    }

    public void set_pur_amount(String _pur_amount) {
        this._pur_amount = _pur_amount;
    }

    public String get_pur_cost() {
        return _pur_cost;
    }

    public void set_pur_cost(String _pur_cost) {
        this._pur_cost = _pur_cost;
    }

    public String get_pur_cost_amount() {
        return _pur_cost_amount;
    }

    public void set_pur_cost_amount(String _pur_cost_amount) {
        this._pur_cost_amount = _pur_cost_amount;
    }

    public String get_pur_item_loc() {
        return _pur_item_loc;
    }

    public void set_pur_item_loc(String _pur_item_loc) {
        this._pur_item_loc = _pur_item_loc;
    }

    public String get_pur_item_discount() {
        return _pur_item_discount;
    }

    public void set_pur_item_discount(String _pur_item_discount) {
        this._pur_item_discount = _pur_item_discount;
    }

    public String get_pur_item_discount_per() {
        return _pur_item_discount_per;
    }

    public void set_pur_item_discount_per(String _pur_item_discount_per) {
        this._pur_item_discount_per = _pur_item_discount_per;
    }

    public String get_pur_send_yn() {
        return _pur_send_yn;
    }

    public void set_pur_send_yn(String _pur_send_yn) {
        this._pur_send_yn = _pur_send_yn;
    }

    public String get_item_kind() {
        return _item_kind;
    }

    public void set_item_kind(String _item_kind) {
        this._item_kind = _item_kind;
    }

    public String get_supplier() {
        return _supplier;
    }

    public void set_supplier(String _supplier) {
        this._supplier = _supplier;
    }

    public String get_resultCode() {
        return _resultCode;
    }

    public void set_resultCode(String _resultCode) {
        this._resultCode = _resultCode;
    }

    /**
     * Android's Parcelable contract looks up this static field by name to rebuild instances;
     * renaming it or making it non-static breaks unparcelling.
     */
    public static final Creator<PurchaseItem> CREATOR = new Creator<PurchaseItem>() {
        @Override
        public PurchaseItem createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the field order is kept only in
            // readFromParcel.
            return new PurchaseItem(in);
        }

        @Override
        public PurchaseItem[] newArray(int size) {
            return new PurchaseItem[size];
        }
    };

    /**
     * Leaves every field null until the setters fill it; Parcel.writeString accepts null, so a
     * partly filled item can still be parcelled.
     */
    public PurchaseItem() {
    }

    protected PurchaseItem(Parcel in) {
        // Reads the fields in the same order writeToParcel wrote them.
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the item holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores values by position, not by name, so these writes must stay in the same
        // order as the reads in readFromParcel. Adding, removing or reordering a field on one side
        // only shifts every later value. For example, dropping the _pur_type write would make the
        // reader put the supplier code into _pur_type and the supplier name into _pur_sup_code.
        dest.writeString(_pur_idx);
        dest.writeString(_pur_bcode);
        dest.writeString(_pur_type);
        dest.writeString(_pur_sup_code);
        dest.writeString(_pur_sup_name);
        dest.writeString(_pur_slip);
        dest.writeString(_pur_date);
        dest.writeString(_pur_item_code);
        dest.writeString(_pur_item_name);
        dest.writeString(_pur_item_tax);
        dest.writeString(_pur_item_buyCost);
        dest.writeString(_pur_sup_type);
        dest.writeString(_pur_item_salePrice);
        dest.writeString(_pur_item_eventPrice);
        dest.writeString(_pur_amount);
        dest.writeString(_pur_cost);
        dest.writeString(_pur_cost_amount);
        dest.writeString(_pur_item_loc);
        dest.writeString(_pur_item_discount);
        dest.writeString(_pur_item_discount_per);
        dest.writeString(_pur_send_yn);
        dest.writeString(_item_kind);
        dest.writeString(_supplier);
        dest.writeString(_resultCode);
    }

    /**
     * Public so an existing instance can be refilled from a Parcel; each call overwrites all 24
     * fields.
     */
    public void readFromParcel(Parcel in) {
        // Parcel.readString returns null where null was written, so null fields survive the round
        // trip.
        _pur_idx = in.readString();
        _pur_bcode = in.readString();
        _pur_type = in.readString();
        _pur_sup_code = in.readString();
        _pur_sup_name = in.readString();
        _pur_slip = in.readString();
        _pur_date = in.readString();
        _pur_item_code = in.readString();
        _pur_item_name = in.readString();
        _pur_item_tax = in.readString();
        _pur_item_buyCost = in.readString();
        _pur_sup_type = in.readString();
        _pur_item_salePrice = in.readString();
        _pur_item_eventPrice = in.readString();
        _pur_amount = in.readString();
        _pur_cost = in.readString();
        _pur_cost_amount = in.readString();
        _pur_item_loc = in.readString();
        _pur_item_discount = in.readString();
        _pur_item_discount_per = in.readString();
        _pur_send_yn = in.readString();
        _item_kind = in.readString();
        _supplier = in.readString();
        // _resultCode is the last value both written and read; a new field must be added at the
        // same position in both methods.
        _resultCode = in.readString();
    }
}
