package app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A card: the frame (which draws the card's background) holds the body, which holds the inner
 * layout that subclasses fill. The body stays hidden until a subclass shows it.
 */
public class BaseCard extends FrameLayout {

    protected final FrameLayout frameView;
    protected final FrameLayout bodyView;
    protected final LinearLayout innerLayout;

    public BaseCard(Context context) {
        super(context);
        frameView = new FrameLayout(context);
        bodyView = new FrameLayout(context);
        innerLayout = new LinearLayout(context);
        bodyView.addView(innerLayout);
        bodyView.setVisibility(View.GONE);
        frameView.addView(bodyView);
        addView(frameView);
    }
}
