package com.elrovia.picker.model;

import android.text.TextUtils;

import java.util.Locale;

public class Country {

	private String code;
	private String name;
	private String dialCode;

	public String getDialCode() {
		return dialCode;
	}

	public void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The name is derived only while it is empty, so a later setCode keeps the earlier name; "FR"
	 * gives "France" in an English locale.
	 */
	public void setCode(String code) {
		this.code = code;
		// Derive the display name from the code when none is set yet
		if (TextUtils.isEmpty(name)) {
			name = new Locale("", code).getDisplayName();
		}
	}

	public String getName() {
		return name;
	}
}
