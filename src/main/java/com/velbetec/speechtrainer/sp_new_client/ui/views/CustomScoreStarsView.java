/*
 * Shows up to three stars for a score and reveals them one after another with the expand_in
 * animation. The constructor inflates the star layout into this view, and onFinishInflate finds
 * the three ImageViews. setScore then swaps in yellow images for the earned stars and runs the
 * chain left, center, right, with each animation's end starting the next. Saved state carries only
 * the superclass state, so neither the score nor the images survive recreation.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import com.velbetec.speechtrainer.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbetec.speechtrainer.ViewIds;

public class CustomScoreStarsView extends LinearLayout {

	private static String starsViewKey = "STARS_VIEW";

	private ImageView leftStar;
	private ImageView centerStar;
	private ImageView rightStar;

	public CustomScoreStarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public CustomScoreStarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.score_stars_view, this);
	}

	private void findStars() {
		this.leftStar = (ImageView) this.findViewById(ViewIds.left_star);
		this.centerStar = (ImageView) this.findViewById(ViewIds.center_star);
		this.rightStar = (ImageView) this.findViewById(ViewIds.right_star);
	}

	private void animateStars() {

		// Three separate instances are loaded from the same resource because each needs its own
		// listener to hand off to the next star.
		final Animation leftAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.expand_in);

		final Animation centerAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.expand_in);

		final Animation rightAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.expand_in);

		leftAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The center star starts only after the left one finishes; center and right are
				// made visible in their own end callbacks, while left is shown before it starts.
				centerStar.startAnimation(centerAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		centerAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				centerStar.setVisibility(VISIBLE);
				rightStar.startAnimation(rightAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		
		rightAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				rightStar.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		leftStar.setVisibility(View.VISIBLE);
		leftStar.startAnimation(leftAnimation);

	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Thaws only this view, so the star ImageViews' states are not read from the container.
		super.dispatchThawSelfOnly(container);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findStars();

	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Unwraps the superclass state stored under starsViewKey; a state that is not a Bundle
			// is passed through unchanged.
			Parcelable superState = bundle.getParcelable(starsViewKey);
			super.onRestoreInstanceState(superState);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		final Parcelable superState = super.onSaveInstanceState();
		bundle.putParcelable(starsViewKey, superState);
		return bundle;
	}

	public void setScore(int score) {
		// Scores 1 to 3 turn that many stars yellow, starting from the left. Other values change
		// no image but still run the animation. Images set by an earlier call are not reset, so a
		// lower score keeps earlier yellow stars.
		switch (score) {
		case 1:
			leftStar.setImageResource(R.drawable.score_stars_small_yellow);
			break;
		case 2:
			leftStar.setImageResource(R.drawable.score_stars_small_yellow);
			centerStar.setImageResource(R.drawable.score_stars_big_yellow);
			break;
		case 3:
			leftStar.setImageResource(R.drawable.score_stars_small_yellow);
			centerStar.setImageResource(R.drawable.score_stars_big_yellow);
			rightStar.setImageResource(R.drawable.score_stars_small_yellow);
			break;
		}
		// Each call restarts the chain from the left star, so the reveal plays again even when the
		// score is unchanged.
		animateStars();
	}

}
