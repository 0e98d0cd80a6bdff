/*
 * Builds a card whose inherited inner layout holds one vertical, centered content layout. Callers
 * add, clear and style views only through that content layout.
 */
package app.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CardLayout extends BaseCard {

    private LinearLayout contentLayout;

    public CardLayout(Context context) {
        super(context);

        // This params object is shared by innerLayout and contentLayout, so changing it later
        // changes both.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        innerLayout.setLayoutParams(params);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setGravity(Gravity.CENTER);

        // Padding is in raw pixels, not dp: 10 px on the left and right.
        innerLayout.setPadding(10, 0, 10, 0);


        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(5, 0, 5, 5);

        innerLayout.addView(contentLayout);

        bodyView.setVisibility(View.VISIBLE);
    }

    public final void addContentView(View aView) {
        contentLayout.addView(aView);
    }

    public final void setContentBackground(Drawable d) {
        contentLayout.setBackgroundDrawable(d);
    }

    public final void clearContent() {
        contentLayout.removeAllViews();
    }

    /* Overrided methods */

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Routes the card's background to frameView rather than to the card view itself, while
        // setContentBackground covers only the content area.
        frameView.setBackgroundDrawable(d);
    }

}
