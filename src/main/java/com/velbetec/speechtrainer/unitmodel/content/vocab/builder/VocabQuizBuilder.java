package com.velbetec.speechtrainer.unitmodel.content.vocab.builder;

import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.UnitParts;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.builders.BuilderStep;
import com.velbetec.speechtrainer.unit.builders.MediaStep;
import com.velbetec.speechtrainer.unit.builders.QuizStep;
import com.velbetec.speechtrainer.unit.builders.UnitBuilder;
import com.velbetec.speechtrainer.unit.builders.UnitStep;
import com.velbetec.speechtrainer.unit.builders.VocabStep;
import com.velbetec.speechtrainer.data.unitmodel.UnitRepository;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;


import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Builds a VocabQuizUnit from media, unit, quiz and vocabulary steps.
 */
public class VocabQuizBuilder extends UnitBuilder {

    // unitStep and mediaStep are inherited from UnitBuilder
    private QuizStep quizStep;
    private VocabStep vocabStep;

    public VocabQuizBuilder(UnitMetadata metadata) {
        super(metadata);
        this.quizStep = null;
        this.vocabStep = null;

        // Requests the unit's strings for the session language at construction, before any step
        // loads.
        UnitRepository.getInstance().downloadStrings(metadata.unitId, TrainerApplication.getTrainingSession().getLanguage(), null);
    }

    @Override
    public Object build() throws Exception, IOException, ParserConfigurationException, SAXException {

        SubtitleParser unit = null;
        // The unit step is optional: when it is missing or has an empty path, unit stays null and
        // is passed on as null.
        if (unitStep != null && !TextUtils.isEmpty(unitStep.getPath())) {
            unit = new SubtitleParser(metadata.resolveDirectory(), unitStep.getPath());
        }

        // Media, quiz and vocab steps are required here, so build throws if any of them was not
        // delivered. Each resolveDirectory call checks the file system again.
        final UnitParts parts = new UnitParts(mediaStep.getPath(), metadata.resolveDirectory());

        final Quiz quiz = super.load(Quiz.class, quizStep.getPath());

        final Vocabulary vocabulary = super.load(Vocabulary.class, vocabStep.getPath());

        return new VocabQuizUnit(metadata, unit, parts, quiz, vocabulary);
    }

    @Override
    protected Queue<BuilderStep> createSteps() {
        Queue<BuilderStep> result = new LinkedList<BuilderStep>();
        // Four steps are queued, one per field set in onStepLoaded.
        result.add(new MediaStep());
        result.add(new UnitStep());
        result.add(new QuizStep());
        result.add(new VocabStep());
        return result;
    }

    @Override
    protected void onStepLoaded(BuilderStep step) {
        // Assigns each delivered step to its field by type, and other step types are ignored.
        if (step instanceof UnitStep) {
            this.unitStep = (UnitStep) step;
        } else if (step instanceof MediaStep) {
            this.mediaStep = (MediaStep) step;
        } else if (step instanceof QuizStep) {
            this.quizStep = (QuizStep) step;
        } else if (step instanceof VocabStep) {
            this.vocabStep = (VocabStep) step;
        }
    }
}
