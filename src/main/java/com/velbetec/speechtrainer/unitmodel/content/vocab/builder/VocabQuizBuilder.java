/*
 * Assembles a VocabQuizUnit from four data steps. createSteps lists the steps, onStepLoaded files
 * each delivered step into a field by its type, and build turns those fields into a subtitle unit,
 * media parts, a quiz and a vocabulary. The base class drives these hooks, and build needs the
 * media, quiz and vocabulary steps to be loaded first.
 */
package com.velbetec.speechtrainer.unitmodel.content.vocab.builder;

import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.UnitParts;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.builders.DataItem;
import com.velbetec.speechtrainer.unit.builders.MediaStep;
import com.velbetec.speechtrainer.unit.builders.QuizStep;
import com.velbetec.speechtrainer.unit.builders.BaseUnitBuilder;
import com.velbetec.speechtrainer.unit.builders.UnitStep;
import com.velbetec.speechtrainer.unit.builders.VocabularyDataItem;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;


import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VocabQuizBuilder extends BaseUnitBuilder {

    // unitStep and mediaStep are inherited from BaseUnitBuilder
    private QuizStep quizStep;
    private VocabularyDataItem vocabStep;

    /**
     * Clears the quiz and vocabulary steps, then asks UnitProvider for the unit's strings with the
     * current session token, passing null as the last argument.
     */
    public VocabQuizBuilder(UnitMetadata metadata) {
        super(metadata);
        this.quizStep = null;
        this.vocabStep = null;

        UnitProvider.getInstance().downloadStrings(metadata.unitId, TrainerApplication.getTrainingSession().getToken(), null);
    }

    @Override
    public Object build() throws Exception, IOException, ParserConfigurationException, SAXException {

        SubtitleParser unit = null;
        // The unit step is optional: if it is missing or its data is empty, unit stays null and
        // the built VocabQuizUnit carries no subtitle parser.
        if (unitStep != null && !TextUtils.isEmpty(unitStep.getData())) {
            unit = new SubtitleParser(metadata.resolveDirectory(), unitStep.getData());
        }

        // Unlike the unit step, the media, quiz and vocabulary steps are required: each field is
        // dereferenced directly, so it must be set before build runs.
        final UnitParts parts = new UnitParts(mediaStep.getData(), metadata.resolveDirectory());

        final Quiz quiz = super.load(Quiz.class, quizStep.getData());

        final Vocabulary vocabulary = super.load(Vocabulary.class, vocabStep.getData());

        return new VocabQuizUnit(metadata, unit, parts, quiz, vocabulary);
    }

    @Override
    protected Queue<DataItem> createSteps() {
        // FIFO queue ordered media, unit, quiz, vocabulary.
        Queue<DataItem> result = new LinkedList<DataItem>();
        result.add(new MediaStep());
        result.add(new UnitStep());
        result.add(new QuizStep());
        result.add(new VocabularyDataItem());
        return result;
    }

    @Override
    protected void onStepLoaded(DataItem step) {
        // Steps of any other type are ignored, and a later step of the same type replaces the
        // earlier one.
        if (step instanceof UnitStep) {
            this.unitStep = (UnitStep) step;
        } else if (step instanceof MediaStep) {
            this.mediaStep = (MediaStep) step;
        } else if (step instanceof QuizStep) {
            this.quizStep = (QuizStep) step;
        } else if (step instanceof VocabularyDataItem) {
            this.vocabStep = (VocabularyDataItem) step;
        }
    }
}
