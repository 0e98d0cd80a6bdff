/*
 * Shows the words of the current vocabulary quiz unit in a three-column grid, and opens a
 * flashcard when a word is tapped. Views are reached through lazy delegates that look them up once
 * by id, with the results kept in a map. A tap goes from the adapter callback to the presenter,
 * which calls openSentence back on this activity, and that starts navigation with the unit id. A
 * unit that is not a vocabulary quiz, or one with no vocabulary, gives an empty grid.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.keywords_collection_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.topica.AppTopica;
import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.topica.ViewIds;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.keywords_collection_activity.adapter.WordsAdapter;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.Word;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.List;

public final class KeywordsCollectionActivity extends SpUiActivityBase implements KeywordsCollectionView {

    /**
     * Created in the constructor but resolved on first use, which must come after the content view
     * is set, or the lookup finds nothing.
     */
    private final Lazy recyclerKeywordsView$delegate;
    private final Lazy backButton$delegate;

    /**
     * Assigned in onCreate before the adapter is attached, so word taps can reach it.
     */
    private KeywordsCollectionPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.topica_keywords_collection_activity;
    }

    @Override
    protected String getLogTag() {
        return "KeywordsCollectionActivity";
    }

    private final Button getBackButton() {
        return (Button)this.backButton$delegate.getValue();
    }

    private final RecyclerView getRecyclerKeywordsView() {
        return (RecyclerView)this.recyclerKeywordsView$delegate.getValue();
    }

    @Override
    protected int getRequestCode() {
        // Each instance gets its own code, taken once from the base class counter when the object
        // is built.
        return uiMode;
    }

    /**
     * Field initializer, so computeUiMode runs once per activity instance during construction.
     */
    private final int uiMode = computeUiMode();

    public static final int computeUiMode() {
        return SpUiActivityBase.nextRequestCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new KeywordsCollectionPresenter(this);

        final Button backButton = this.getBackButton();
        // The layout may not have a back button; without one, no click handler is set.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    KeywordsCollectionActivity.this.onBackPressed();
                }
            });
        }

        final RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(this, 3);

        final RecyclerView recyclerKeywordsView = this.getRecyclerKeywordsView();
        recyclerKeywordsView.setLayoutManager(recyclerViewLayoutManager);

        final UnitHolder currentUnit = this.getUnit();
        // Anything other than a VocabQuizUnit, including null, becomes null here.
        final VocabQuizUnit unit = (VocabQuizUnit)(!(currentUnit instanceof VocabQuizUnit) ? null : currentUnit);
        final Vocabulary vocab = unit != null ? unit.vocabulary : null;

        final RecyclerView recyclerKeywordsView2 = this.getRecyclerKeywordsView();

        // Falls back to an empty list so the adapter always gets a list.
        List<Word> list = vocab != null ? vocab.getWords() : null;
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        // The adapter gets a callback that sends the tapped word to the presenter and returns
        // Unit, as Function1 requires.
        recyclerKeywordsView2.setAdapter((RecyclerView.Adapter)(new WordsAdapter(list, (Function1)(new Function1() {
            public Object invoke(Object word) {
                this.handleWordClick((Word)word);
                return Unit.INSTANCE;
            }

            public final void handleWordClick(Word word) {
                KeywordsCollectionActivity.getPresenter(KeywordsCollectionActivity.this).onWordSelected(word);
            }
        }))));
    }

    @Override
    public void openSentence(int wordId, int sentenceId) {
        // The navigation call takes the sentence id before the word id, the reverse of this
        // method's parameter order.
        AppTopica.Companion.requireComponents().getNavigation().startFlashcard(this, getUnitId(), sentenceId, wordId);
    }

    /**
     * Maps view id to view; created on first lookup.
     */
    private HashMap viewCache;

    // Looks up views by id once and caches them
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        // A null lookup result is stored but still reads back as null, so a missing view is
        // searched for again on each call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
    
    /**
     * Static accessor used by the anonymous click callback to reach the private presenter.
     */
    public static final KeywordsCollectionPresenter getPresenter(KeywordsCollectionActivity match) {
        return match.presenter;
    }

    /**
     * Only builds the lazy delegates, since no views exist yet at construction time.
     */
    public KeywordsCollectionActivity() {
        this.recyclerKeywordsView$delegate = LazyKt.lazy(new Function0() {
            public Object invoke() {
                return this.getRecyclerKeywordsView();
            }

            public final RecyclerView getRecyclerKeywordsView() {
                View viewById = KeywordsCollectionActivity.this.findViewCached(ViewIds.recyclerKeywordsViewX);
                return (RecyclerView)viewById;
            }
        });
        this.backButton$delegate = LazyKt.lazy(new Function0() {
            public Object invoke() {
                return this.getBackButton();
            }

            public final Button getBackButton() {
                View viewById = KeywordsCollectionActivity.this.findViewCached(ViewIds.backBtnViewX);
                return (Button)viewById;
            }
        });

    }
}
