/*
 * Maps unit type keys to factories in a static map. Registering a key again replaces its factory,
 * and creating a builder for an unregistered type throws a NullPointerException.
 */
package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.HashMap;

public class UnitBuilderRegistry {

    private static final HashMap<String, Factory> factories=new HashMap<String, Factory>();

    public interface Factory{
        UnitBuilder create(com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata unit);
    }

    static UnitBuilder createBuilder(UnitMetadata metadata){
        return factories.get(metadata.unitType).create(metadata);
    }

    public static String[] getTypes(){
        return factories.keySet().toArray(new String[0]);
    }

    public static void register(String typeKey, Factory factory){
        factories.put(typeKey, factory);
    }
}
