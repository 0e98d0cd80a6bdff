/*
 * Extends the dialog review screen with two confidence labels. On each resume it shows the
 * session's average total as the current score and the LAST_HIGH_CONFIDENCE intent extra as the
 * previous best, both followed by a percent sign. The same two values decide hasNewHighScore, and
 * the labels are found once through an id-to-view cache and kept in lazy fields.
 */
package com.velbetec.speechtrainer.topica.features.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.sp_new_client.ui.SpDialogReviewUiActivity;
import com.velbetec.speechtrainer.topica.ViewIds;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class DialogReviewUiActivityTopica extends SpDialogReviewUiActivity {

    /**
     * Resolved on first access, which must come after the layout is set; otherwise the lookup
     * yields null.
     */
    private final Lazy currentConfidenceView = LazyKt.lazy(new Function0<TextView>() {
        @Override
        public final TextView invoke() {
            return (TextView) findViewByIdCached(ViewIds.currentConfidenceViewB);
        }
    });

    private final int getLastHighConfidence(){

        // Defaults to 0 when the extra is absent, so any positive current score then counts as a
        // new high.
        return this.getIntent().getIntExtra("com.velbetec.speechtrainer.sp.LAST_HIGH_CONFIDENCE",0);
    }

    private final TextView getCurrentConfidenceView() {
        return (TextView) this.currentConfidenceView.getValue();
    }

    private final Lazy highestConfidenceView = LazyKt.lazy(new Function0<TextView>() {
        @Override
        public final TextView invoke() {
            return (TextView) DialogReviewUiActivityTopica.this.findViewByIdCached(ViewIds.highestConfidenceViewB);
        }
    });

    private final TextView getHighestConfidenceView() {
        return (TextView) this.highestConfidenceView.getValue();
    }

    private final int getCurrentConfidence() {
        Session sessionScores = this.getSessionScores();
        Intrinsics.checkNotNullExpressionValue(sessionScores, "currentDialogSession");
        return sessionScores.getAverageTotal();
    }

    @Override
    protected boolean hasNewHighScore() {
        // Strictly greater: a current 80 against a stored 80 is not a new high score, but 81 is.
        return this.getCurrentConfidence() > this.getLastHighConfidence();

    }

    private HashMap viewCache;

    public View findViewByIdCached(int id) {
        if(this.viewCache == null) {
            // Created on the first lookup; its keys are the boxed view ids.
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            // A null result is stored too, but get then returns null again, so the lookup is
            // repeated on each later call.
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onResume() {
        super.onResume();
        TextView currentConfidenceView = this.getCurrentConfidenceView();
        Intrinsics.checkNotNullExpressionValue(currentConfidenceView, "currentConfidenceView");
        currentConfidenceView.setText(this.getCurrentConfidence() + "%");
        TextView highestConfidenceView = this.getHighestConfidenceView();
        Intrinsics.checkNotNullExpressionValue(highestConfidenceView, "highestConfidenceView");
        highestConfidenceView.setText(this.getLastHighConfidence() + "%");
    }
}
