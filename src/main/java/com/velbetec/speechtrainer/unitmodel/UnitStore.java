/*
 * Contract for stored unit metadata: bulk save under a key, clear everything, and lookups of IDs,
 * names, scores and the current locale.
 */
package com.velbetec.speechtrainer.unitmodel;

import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.List;

public interface UnitStore {
    void clearAll();

    int countByName(String name);

    List<Long> getAllIds();

    UnitMetadata[] getAllUnits();

    String getCurrentLocale();

    double getScoreById(long unitId);

    Integer findIdByKey(String key);

    Integer findIdByName(String name);

    int indexOfName(String name);

    void saveUnits(String key, UnitMetadata[] units);
}
