/*
 * Callback receiving a picked country's name, dial code and code.
 */
package com.elrovia.picker.listener;

public interface CountryChooser {
    void onCountryChosen(String name, String dialCode, String code);
}
