/*
 * A row of ten bar views that shows progress by recoloring them. The constructor reads the colors
 * and visible_bars from XML and inflates the bar layout into this view. onFinishInflate then finds
 * the bars, orders them in bars and hides them all. setBars shows the last N bars painted empty,
 * and setProgress paints the first visible ones filled. Only progress is carried through saved
 * state, inside a Bundle.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import com.velbetec.speechtrainer.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velbetec.speechtrainer.ViewIds;

public class CustomProgressMeter extends LinearLayout {

	private int visibleBars;
	private int emptyBarColor;
	private int filledBarColor;
	private int progress;

	private int defaultEmptyColor;
	private int defaultFilledColor;

	private View bar1;
	private View bar2;
	private View bar3;
	private View bar4;
	private View bar5;
	private View bar6;
	private View bar7;
	private View bar8;
	private View bar9;
	private View bar10;

	private View[] bars;

	private static String superStateKey = "ParentClass";
	private static String progressKey = "Progress";

	public CustomProgressMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		// This must run in the constructor, because onFinishInflate looks for the bars among the
		// children this inflation adds.
		inflateLayout(context);
	}

	public CustomProgressMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		inflateLayout(context);
	}

	private void collectBars() {
		this.progress = 0;
		// Index order drives the display: setBars hides from index 0 and shows from the end, and
		// setProgress fills from the first visible index.
		bars = new View[10];

		bars[0] = bar1;
		bars[1] = bar2;
		bars[2] = bar3;
		bars[3] = bar4;
		bars[4] = bar5;
		bars[5] = bar6;
		bars[6] = bar7;
		bars[7] = bar8;
		bars[8] = bar9;
		bars[9] = bar10;
	}

	private void findBars() {
		bar1 = (View) this.findViewById(ViewIds.progress_1);
		bar2 = (View) this.findViewById(ViewIds.progress_2);
		bar3 = (View) this.findViewById(ViewIds.progress_3);
		bar4 = (View) this.findViewById(ViewIds.progress_4);
		bar5 = (View) this.findViewById(ViewIds.progress_5);
		bar6 = (View) this.findViewById(ViewIds.progress_6);
		bar7 = (View) this.findViewById(ViewIds.progress_7);
		bar8 = (View) this.findViewById(ViewIds.progress_8);
		bar9 = (View) this.findViewById(ViewIds.progress_9);
		bar10 = (View) this.findViewById(ViewIds.progress_10);
	}

	private void inflateLayout(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.progress_view, this);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		defaultEmptyColor = context.getResources().getColor(
				R.color.progress_empty_color);
		defaultFilledColor = context.getResources().getColor(
				R.color.progress_filled_color);

		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.CustomProgressMeter);

		// Defaults to 10 when the attribute is missing.
		visibleBars = styledAttrs.getInt(
				R.styleable.CustomProgressMeter_visible_bars, 10);
		emptyBarColor = styledAttrs.getColor(
				R.styleable.CustomProgressMeter_empty_color, defaultEmptyColor);
		filledBarColor = styledAttrs.getColor(
				R.styleable.CustomProgressMeter_filled_color, defaultFilledColor);

		styledAttrs.recycle();
	}

	/**
	 * Runs after findBars and collectBars, so bars starts out hidden until setBars chooses which
	 * ones show. Every bar is hidden, whatever visibleBars holds.
	 */
	private void hideBars() {
		for (int i = 0; i < bars.length; i++) {
			bars[i].setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Only this view's own state is thawed, so the inflated bars' states are not read from the
		// container; progress comes back through onRestoreInstanceState instead.
		super.dispatchThawSelfOnly(container);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Freezes only this view, so the children's states are not written into the container.
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findBars();
		collectBars();
		hideBars();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			Parcelable superState = bundle.getParcelable(superStateKey);
			super.onRestoreInstanceState(superState);
			// Repaints using the bars' current visibility, so the restored count fills only bars
			// that setBars has already shown.
			setProgress(bundle.getInt(progressKey));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		final Parcelable superState = super.onSaveInstanceState();
		bundle.putParcelable(superStateKey, superState);
		// Only progress is stored; the visible bar count and the colors are not part of the saved
		// state.
		bundle.putInt(progressKey, this.progress);
		return bundle;
	}

	/**
	 * Counts above 10 are ignored. For bars = 4, indices 0 to 5 are hidden and 6 to 9 are shown in
	 * emptyBarColor, which also clears any earlier fill on them.
	 */
	public void setBars(int bars) {
		if (bars <= this.bars.length) {
			this.visibleBars = bars;

			for (int i = 0; i < this.bars.length - bars; i++) {
				View hideBar = this.bars[i];
				hideBar.setVisibility(View.INVISIBLE);
				hideBar.invalidate();
			}

			for (int i = this.bars.length - bars; i < this.bars.length; i++) {
				View hideBar = this.bars[i];
				hideBar.setBackgroundColor(emptyBarColor);
				hideBar.setVisibility(View.VISIBLE);
				hideBar.invalidate();
			}
		}
	}

	public void setProgress(int newProgress) {
		// Values above 10 are ignored. A value larger than the number of visible bars is still
		// stored, and then every visible bar fills.
		if (newProgress <= this.bars.length) {
			this.progress = newProgress;
			int filledBars = 0;

			// Walks in index order and paints the first newProgress visible bars. After
			// setBars(4), setProgress(2) fills indices 6 and 7. Bars past that count keep their
			// current color, so lowering progress needs setBars to repaint them empty.
			for (View bar : this.bars) {
				if (bar.getVisibility() == View.VISIBLE) {
					if (filledBars < newProgress) {
						bar.setBackgroundColor(filledBarColor);
						bar.invalidate();
						++filledBars;
					}
				}
			}
		}
	}
}
