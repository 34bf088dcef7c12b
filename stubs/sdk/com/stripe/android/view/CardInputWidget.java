// Stand-in for the Stripe SDK's card entry view (billing stand-in, see Stripe.java): a row of three
// fields, card number, expiry (MM/YY) and CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberEditText = addField(context, "1234 5678 9012 3456", 3, InputType.TYPE_CLASS_NUMBER);
        expiryEditText = addField(context, "MM/AA", 1, InputType.TYPE_CLASS_DATETIME);
        cvcEditText = addField(context, "CVC", 1, InputType.TYPE_CLASS_NUMBER);
    }

    private EditText addField(Context context, String hint, int weight, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return editText;
    }

    /**
     * Does nothing: this widget has no postal code field, whereas Stripe's toggles one.
     */
    public void setPostalCodeEnabled(boolean enabled) {
    }

    /** Null while a field is empty or the expiry is not MM/YY. */
    public Card getCard() {
        // Gives a Card even if its details are invalid, unlike Stripe's widget, which then gives
        // null.
        String number = numberEditText.getText().toString().replace(" ", "");
        String[] expiry = expiryEditText.getText().toString().split("/");
        String cvc = cvcEditText.getText().toString();
        if (number.isEmpty() || cvc.isEmpty() || expiry.length != 2) {
            return null;
        }
        try {
            return new Card(number, Integer.parseInt(expiry[0].trim()), Integer.parseInt(expiry[1].trim()), cvc);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
