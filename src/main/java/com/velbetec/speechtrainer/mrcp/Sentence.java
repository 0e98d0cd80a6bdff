package com.velbetec.speechtrainer.mrcp;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sentence {
    private static Pattern punctuationPattern = Pattern.compile("[^\\w\\s;]+");
    private static Pattern whitespacePattern = Pattern.compile("[\\s]+");
    private final String text;
    private final String normalizedText;
    private final int index;


    /**
     * A null text stays null in getText but normalizes to an empty string.
     */
    public Sentence(String sentenceText, int sentenceIndex) {
        sentenceText = passThrough(sentenceText);
        this.text = sentenceText;
        this.normalizedText = normalize(sentenceText);
        this.index = sentenceIndex;
    }

    /**
     * Example: "Hello,  World!" becomes "hello world". Digits and underscores stay. Non-ASCII
     * letters are dropped too, because \w only matches ASCII here. The alternatives of a text
     * ("Hi.;Hello!") become the grammar's alternatives ("hi | hello").
     */
    private String normalize(String input) {
        input = input == null ? "" : input;
        input = input.toLowerCase(Locale.ENGLISH);

        // Swap out all punctuation symbols (but not whitespaces!)
        Matcher marcher = punctuationPattern.matcher(input);
        input = marcher.replaceAll("");
        marcher = whitespacePattern.matcher(input);
        input = marcher.replaceAll(" ").trim();
        input = input.replaceAll(" ?; ?", " | ");

        return input;
    }

    private String passThrough(String input) {
        return input;
    }

    public String getText() {
        return text;
    }

    public String getNormalizedText() {
        return normalizedText;
    }

    public String getOptionName() {
        // Index 0 gives "option1"; the -1 of a FailedResult gives "option0".
        return "option" + (index + 1); // use 1's based
    }

    public int getIndex() {
        return index;
    }
}
