/*
 * Stand-in for Freshdesk Hotline's FaqOptions: the three contact-us switches, called without
 * arguments as the app calls them.
 */
package com.freshdesk.hotline;

public class FaqOptions {

    private boolean contactUsOnFaqScreens;
    private boolean contactUsOnAppBar;
    private boolean contactUsOnFaqNotHelpful;

    public FaqOptions shouldShowContactUsOnFaqScreens() {
        contactUsOnFaqScreens = true;
        return this;
    }

    public FaqOptions shouldShowContactUsOnAppBar() {
        contactUsOnAppBar = true;
        return this;
    }

    public FaqOptions shouldShowContactUsOnFaqNotHelpful() {
        contactUsOnFaqNotHelpful = true;
        return this;
    }
}
