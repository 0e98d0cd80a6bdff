/*
 * Holds the purchase arguments for one buy button. In compute it creates the button with the given
 * layout params and text resource, and attaches a ClickListener that receives this factory and the
 * activity.
 */
package com.velbetec.payments.bluevia;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.dialog2.UiThreadCall;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;

class ButtonFactory extends UiThreadCall
{
    /**
     * Package-visible finals, so the ClickListener holding this factory can read them.
     */
    final BlueViaUtils utils;
    final Context context;
    final ViewGroup.LayoutParams params;
    final PurchasePlan2 plan;
    final PurchaseListener listener;
    final String lmsSessionId;
    final String extraData;
    
    ButtonFactory(BlueViaUtils utils, Context context, ViewGroup.LayoutParams params, PurchasePlan2 plan, PurchaseListener listener, String lmsSessionId, String extraData)
    {
        this.utils = utils;
        this.context = context;
        this.params = params;
        this.plan = plan;
        this.listener = listener;
        this.lmsSessionId = lmsSessionId;
        this.extraData = extraData;
    }

    @Override
    protected Object compute(Activity activity)
    {        
        // Built with the application context passed in by BlueViaUtils, not with the activity
        // given to compute.
        final Button buy = new Button(context);
        buy.setLayoutParams(params);
        buy.setOnClickListener(new ClickListener(this, activity));
        buy.setText(R.string.blue_via_buy_button_text);
        return buy;
    }
}
