// Stand-in for the PayPal Mobile Payments Library's checkout button: a plain clickable layout.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.LinearLayout;

public class CheckoutButton extends LinearLayout {
    public CheckoutButton(Context context) {
        super(context);
        setClickable(true);
    }
}
