/*
 * Successful outcome: the text and sentence index go to Sentence, alongside a completion code, an
 * overall score and per-word scores. The socket client fills the completion code with the server
 * confidence and the text with the transcript; the fake client passes 0 and the sentence text.
 */
package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;

public class SuccessResult extends SentenceResult {
    private final int completionCode;
    private final int score;
    /**
     * Null when the socket client received no word data.
     */
    private final RecognitionResult.WordResult[] wordScores;

    public SuccessResult(int completionCode, String sentenceText, int sentenceIndex, int score, RecognitionResult.WordResult[] wordScores) {
        super(sentenceText, sentenceIndex, MrcpResultCode.Success);
        this.completionCode = completionCode;
        this.score = score;
        this.wordScores = wordScores;
    }

    public int getCompletionCode() {
        return completionCode;
    }

    public int getScore() {
        return score;
    }

    public RecognitionResult.WordResult[] getWordScores() {
        return wordScores;
    }
}
