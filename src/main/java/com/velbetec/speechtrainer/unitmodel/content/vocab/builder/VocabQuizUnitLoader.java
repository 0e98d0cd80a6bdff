package com.velbetec.speechtrainer.unitmodel.content.vocab.builder;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.builders.BuilderStep;
import com.velbetec.speechtrainer.unit.builders.QuizStep;
import com.velbetec.speechtrainer.unit.builders.UnitLoader;
import com.velbetec.speechtrainer.unit.builders.UnitStep;
import com.velbetec.speechtrainer.data.unitmodel.UnitRepository;
import com.velbetec.speechtrainer.unitmodel.content.QuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;


import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Builds a plain QuizUnit from just a unit step and a quiz step, with no media or vocabulary.
 */
public class VocabQuizUnitLoader extends UnitLoader {

    protected UnitStep unitStep = null;
    protected QuizStep quizStep = null;

    public VocabQuizUnitLoader(UnitMetadata metadata) {
        super(metadata);
        // Requests the unit's strings for the session language as soon as the loader is created,
        // before any step loads.
        UnitRepository.getInstance().downloadStrings(metadata.unitId, TrainerApplication.getTrainingSession().getLanguage(), null);
    }

    @Override
    public Object build() throws Exception, IOException, ParserConfigurationException, SAXException {

        // Both steps must have arrived through onStepLoaded first. Until then they are null and
        // build throws.
        final SubtitleParser unit = new SubtitleParser(metadata.resolveDirectory(), unitStep.getPath());

        final Quiz quiz = super.load(Quiz.class, quizStep.getPath());

        return new QuizUnit(metadata, quiz, unit);
    }

    @Override
    protected Queue<BuilderStep> createSteps() {
        LinkedList<BuilderStep> result = new LinkedList<BuilderStep>();
        result.add(new UnitStep());
        result.add(new QuizStep());
        return result;
    }

    @Override
    protected void onStepLoaded(BuilderStep step) {
        // Steps are matched by type, and step types not listed here are ignored.
        if (step instanceof UnitStep) {
            this.unitStep = (UnitStep) step;
        } else if (step instanceof QuizStep) {
            this.quizStep = (QuizStep) step;
        }
    }
}
