/*
 * Shows a list of Word items in a RecyclerView and reports taps back to the caller with the tapped
 * Word. The adapter holds the list and the click callback. onCreateViewHolder inflates one keyword
 * row. onBindViewHolder hands the word at the bound position, along with the callback, to
 * WordViewHolder.bind. That holder finds its views lazily on the first bind, sets the text, and
 * installs a listener that captures the word.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.keywords_collection_activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutInflaterKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.topica.ViewIds;
import com.velbetec.speechtrainer.unit.Word;

import java.util.List;

public final class WordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied, so getItemCount and onBindViewHolder read whatever the
     * caller's list holds at that moment.
     */
    private final List<Word> words;
    private final Function1<Word, Unit> onWordClicked;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.words.size();
    }

    public WordsAdapter(List<? extends Word> words, Function1<? super Word, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(words, "words");
        Intrinsics.checkParameterIsNotNull(function1, "onWordClicked");
        // These casts only narrow the wildcard generic types for storage; the same list and
        // function objects are kept.
        this.words = (List<Word>) words;
        this.onWordClicked = (Function1<Word, Unit>) function1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        // A holder of any other type is skipped rather than failing the cast, though
        // onCreateViewHolder here only ever creates WordViewHolder.
        WordViewHolder wordViewHolder = (WordViewHolder) null;
        if (viewHolder instanceof WordViewHolder) {
            wordViewHolder = (WordViewHolder) viewHolder;
        }
        if (wordViewHolder != null) {
            wordViewHolder.bind(this.words.get(i), this.onWordClicked);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The view type argument is ignored, so every row uses the same topica_item_keyword
        // layout.
        return new WordViewHolder(LayoutInflaterKt.inflate$default(viewGroup, R.layout.topica_item_keyword, false, 2, null));
    }

    public final class WordViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each lookup runs findViewById once per holder, on its first bind, and is then reused
         * across rebinds because itemView never changes.
         */
        private final Lazy<TextView> wordView;
        private final Lazy<View> backgroundWordView;

        public WordViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.wordView = LazyKt.lazy(new WordViewProvider());
            this.backgroundWordView = LazyKt.lazy(new BackgroundViewProvider());
        }

        final class WordViewProvider extends Lambda<TextView> implements Function0<TextView> {
            WordViewProvider() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                View view = WordViewHolder.this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                return (TextView) view.findViewById(ViewIds.wordViewX);
            }
        }

        final class BackgroundViewProvider extends Lambda<View> implements Function0<View> {
            BackgroundViewProvider() {
                super(0);
            }

            @Override
            public final View invoke() {
                View view = WordViewHolder.this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                return view.findViewById(ViewIds.backgroundWordViewX);
            }
        }

        public final void bind(Word word, Function1<? super Word, Unit> function1) {
            Intrinsics.checkParameterIsNotNull(word, "word");
            Intrinsics.checkParameterIsNotNull(function1, "listener");
            TextView value = this.wordView.getValue();
            Intrinsics.checkExpressionValueIsNotNull(value, "wordView.value");
            value.setText(word.getText());
            // Each bind replaces the previous listener, so a recycled row reports the word it
            // shows now, not the one from its earlier position.
            this.backgroundWordView.getValue().setOnClickListener(new WordClickListener(function1, word));
        }

        final class WordClickListener implements View.OnClickListener {
            final Function1<? super Word, Unit> listener;
            final Word word;

            WordClickListener(Function1<? super Word, Unit> function1, Word word) {
                this.listener = function1;
                this.word = word;
            }

            @Override
            public final void onClick(View view) {
                // Passes the word captured at bind time to the adapter's callback.
                this.listener.invoke(this.word);
            }
        }
    }
}
