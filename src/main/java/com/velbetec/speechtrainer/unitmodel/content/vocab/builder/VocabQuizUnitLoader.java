/*
 * Builds a plain QuizUnit from two steps, a subtitle unit and a quiz, with no media or vocabulary.
 * Like VocabQuizBuilder, it requests the unit's strings on construction, collects the steps by
 * type in onStepLoaded and combines them in build.
 */
package com.velbetec.speechtrainer.unitmodel.content.vocab.builder;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.builders.AbstractUnitBuilder;
import com.velbetec.speechtrainer.unit.builders.DataItem;
import com.velbetec.speechtrainer.unit.builders.QuizStep;
import com.velbetec.speechtrainer.unit.builders.UnitStep;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.QuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;


import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VocabQuizUnitLoader extends AbstractUnitBuilder {

    /**
     * Protected, and null until onStepLoaded receives a step of the matching type.
     */
    protected UnitStep unitStep = null;
    protected QuizStep quizStep = null;

    public VocabQuizUnitLoader(UnitMetadata metadata) {
        super(metadata);
        UnitProvider.getInstance().downloadStrings(metadata.unitId, TrainerApplication.getTrainingSession().getToken(), null);
    }

    @Override
    public Object build() throws Exception, IOException, ParserConfigurationException, SAXException {

        // Both steps are required here. Unlike VocabQuizBuilder, this code does not check the unit
        // step, so it must be loaded, and its data goes to SubtitleParser whatever it contains.
        final SubtitleParser unit = new SubtitleParser(metadata.resolveDirectory(), unitStep.getData());

        final Quiz quiz = super.load(Quiz.class, quizStep.getData());

        return new QuizUnit(metadata, quiz, unit);
    }

    @Override
    protected Queue<DataItem> createSteps() {
        // Unit step first, then quiz.
        LinkedList<DataItem> result = new LinkedList<DataItem>();
        result.add(new UnitStep());
        result.add(new QuizStep());
        return result;
    }

    @Override
    protected void onStepLoaded(DataItem step) {
        // Any other step type is ignored.
        if (step instanceof UnitStep) {
            this.unitStep = (UnitStep) step;
        } else if (step instanceof QuizStep) {
            this.quizStep = (QuizStep) step;
        }
    }
}
