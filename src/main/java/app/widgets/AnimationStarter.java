/*
 * Wraps starting an animation on a view in a Thread, so run() calls startAnimation on whichever
 * thread executes it.
 */
package app.widgets;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationStarter extends Thread {

    private Animation  animation;
    private View view;

    public AnimationStarter(View aView, Animation anAnimation) {
        this.view = aView;
        this.animation = anAnimation;
    }

    @Override
    public final void run() {
        view.startAnimation(animation);
    }
}
