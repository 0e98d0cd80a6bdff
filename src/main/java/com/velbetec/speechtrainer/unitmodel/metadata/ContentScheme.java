/*
 * Maps unit type strings to a fixed set of content schemes through a lookup table filled once from
 * the constants' values. Strings that match no value are logged and fall back to Unknown.
 */
package com.velbetec.speechtrainer.unitmodel.metadata;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;

import java.util.HashMap;
import java.util.Map;

public enum ContentScheme {
    Unknown(""),
    ListenV4("ListenV4"),
    ReadV4("ReadV4"),
    WriteV4("WriteV4"),
    SpeakV4("SpeakV4"),
    SpeakV3("SpeakV3"),
    SpeakHsp("SpeakHsp"),
    VocabHsp("VocabHsp");

    public final String value;

    private static final Map<String, ContentScheme> schemesByName = new HashMap<String, ContentScheme>();
    static {
        for (ContentScheme ct : values()) {
            schemesByName.put(ct.value, ct);
        }
    }

    ContentScheme(String value) {
        this.value = value;
    }

    public static ContentScheme fromValue(String type) {

        // The lookup is exact and case-sensitive: "listenv4" and null both miss and give Unknown
        // with a log entry, while the empty string matches Unknown without one.
        ContentScheme res =  schemesByName.get(type);

        if (res == null) {
            AppLogKt.errorTagged(LogTagNames.LEARNING_UNIT_TAG, "NOT FOUND metadata contentScheme corresponding to <" + type + ">");
            return ContentScheme.Unknown;
        }

        return res;
    }
}
