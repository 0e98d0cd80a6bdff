/*
 * Tests the Unzipper that unpacks the bundled unit archives. The first test unzips units2.zip into
 * files/units and reads unit 11's quiz and vocabulary with Simple XML's Persister. It then checks
 * every vocabulary word against the word at each of its recorded positions in the referenced
 * English sentence. The second test builds an in-memory zip whose only entry has a parent-relative
 * path. It expects unzip to report failure and to write nothing beside the target folder.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.ReferredSentence;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The config replaces the manifest's application class with a plain Application, so only the
 * unzipping and parsing run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundledUnitsTest {

    /** The bundled units unzip into unit folders whose quiz and vocabulary the unit builders load. */
    @Test
    public void bundledUnitUnzipsIntoAFolderTheBuildersRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File units = new File(context.getFilesDir(), "units");
        // unzip signals the outcome with its boolean result; true is needed before any unit folder
        // is read.
        assertTrue(new Unzipper().unzip(context.getAssets().open("units/units2.zip"), units.getPath()));
        assertTrue(new File(units, "Metadata").isDirectory());

        File unit = new File(units, "11");
        Quiz quiz = new Persister().read(Quiz.class, new File(unit, "Quiz.xml"));
        assertEquals(3, quiz.getQuestions().get(0).getAnswers().size());
        Vocabulary vocabulary = new Persister().read(Vocabulary.class, new File(unit, "Vocabulary.xml"));
        // The sentences come from the LMS data folder; each String element, in document order, is
        // one sentence of unit 11.
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/lms/data/strings/11/Strings-en.xml")).getElementsByTagName("String");
        for (Word word : vocabulary.getWords()) {
            for (ReferredSentence ref : word.getReferredSentences()) {
                // Sentence ids count from 1, so id 1 reads item(0).
                String sentence = ((Element) strings.item(ref.getSentenceId() - 1)).getTextContent();
                // Leading punctuation is stripped first so that split yields no empty first
                // element. For example, "Hello, how are you?" gives [Hello, how, are, you], and
                // position 0 is "Hello". Apostrophes stay inside words, so "don't" counts as one
                // word.
                String[] words = sentence.replaceAll("^[^0-9a-zA-Z']+", "").split("[^0-9a-zA-Z']+");
                for (int position : ref.getWordPositions()) {
                    // Only the sentence side is lower-cased, so this passes only if the vocabulary
                    // stores its words in lower case.
                    assertEquals(word.getText(), words[position].toLowerCase());
                }
            }
        }
    }

    @Test
    public void anEntryOutsideTheTargetFolderIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Resolved against files/units, this name would land at files/escaped.txt, one level
            // above the target.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
            zip.closeEntry();
        }
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "units");
        assertFalse(new Unzipper().unzip(new ByteArrayInputStream(bytes.toByteArray()), target.getPath()));
        // Looks in the target's parent, where the entry would have been written had it been
        // followed.
        assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
    }
}
