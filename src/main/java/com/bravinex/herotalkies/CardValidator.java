/*
 * Recognises a card brand from a partly typed number. The constructor builds an ordered list of
 * regex-and-icon pairs, and callers walk getPatterns() asking each CardPattern whether a number
 * matches, so they can show that brand's icon.
 */
package com.bravinex.herotalkies;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CardValidator {
    Context context;
    private ArrayList<CardPattern> patterns;

    public class CardPattern {
        private Pattern pattern;
        private Drawable icon;

        public CardPattern(String patternString, Drawable icon) {
            this.icon = icon;
            try {
                pattern = Pattern.compile(patternString);
            } catch (PatternSyntaxException e) {
            }
        }

        public Drawable getIcon() {
            return icon;
        }

        public boolean matchesCardNumber(String number) {
            // Only spaces are stripped before matches() tests the whole string. So "5123 4567"
            // becomes "51234567" and matches the Mastercard pattern, while a dash is kept and
            // stops any match.
            String parsedString = Pattern.compile(" ").matcher(number).replaceAll("");
            Matcher matcher = pattern.matcher(parsedString);
            return matcher.matches();
        }
    }

    public CardValidator(Context context) {
        this.context = context;
        this.patterns = new ArrayList<>();
        // mastercard
        addCardPattern("^5[1-5][0-9]{1,14}$", R.drawable.mastercard_icon);
        // visa
        addCardPattern("4[0-9]{2,12}(?:[0-9]{3})?$", R.drawable.visa_icon);
        //amex
        addCardPattern("^3[47][0-9]{1,13}$", R.drawable.amex_icon);
    }

    public ArrayList<CardPattern> getPatterns() {
        return patterns;
    }

    public void addCardPattern(String pattern, int icon) {
        CardPattern cardPattern = new CardPattern(pattern, context.getResources().getDrawable(icon));
        this.patterns.add(cardPattern);
    }
}
