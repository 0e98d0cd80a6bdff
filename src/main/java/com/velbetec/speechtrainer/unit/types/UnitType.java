/*
 * Lists the unit kinds, each carrying a lower-case name, and looks them up by name string. Two
 * static blocks build lookup tables after the constants exist. One is keyed by the lower-case name
 * and one by the name with its first letter capitalized.
 */
package com.velbetec.speechtrainer.unit.types;

import java.util.HashMap;
import java.util.Map;

public enum UnitType {
    listen ("listen"),
    sentence ("sentence"),
    branch ("branch"),
    quiz ("quiz"),
    word ("word"),
    unit ("unit");

    private final String mName;
    private static final Map<String, UnitType> mValueTypeMap = new HashMap<String, UnitType>();
    private static final Map<String, UnitType> mValueTypeMap2 = new HashMap<String, UnitType>();

    static {
        for (UnitType value : UnitType.values()) {
            mValueTypeMap.put(value.mName.toLowerCase(), value);
        }
    }

    static {
        for (UnitType value : UnitType.values()) {
            mValueTypeMap2.put(
                    value.mName.substring(0, 1).toUpperCase() + value.mName.substring(1),
                    value);
        }
    }

    UnitType(String name) {
        mName = name;
    }

    /**
     * Accepts "quiz" or "Quiz" but returns null for "QUIZ", for unknown names and for null, since
     * HashMap.get(null) finds no key.
     */
    public static UnitType getByName(String name) {

        //Try the lower-case names first, then the capitalized ones
        if (mValueTypeMap.get(name) != null)
            return mValueTypeMap.get(name);
        else
            return mValueTypeMap2.get(name);
    }

    public String getName() {
        return mName;
    }
}
