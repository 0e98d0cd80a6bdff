/*
 * Keeps one string table per language in a static map, created empty by initLanguages for each id
 * in the training session's getPendingReports() list and later filled through putString and
 * putUnitName. Callers look up a table with forLanguage, which builds the map on first use, or
 * with forCurrentLanguage, which is keyed by the session's getToken() value. getString then turns
 * a unit id and string id pair into text.
 */
package com.velbetec.speechtrainer.strings;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container for mapping string ids to their localized string values per the currently selected language.
 * To get the strings container of a specific language use {@link #forLanguage(String)}.
 */
public class LocalizedStrings {
	
	/**
	 * Shared across the process; a language id missing from this map makes both lookups return
	 * null.
	 */
	private final static Map<String, LocalizedStrings> instancesByLanguage = new HashMap<>();
	
    private final HashMap<UnitStringKey,String> stringsByKey = new HashMap<>();
    private final HashMap<Long,String> unitNames = new HashMap<>();
	
	private LocalizedStrings() {
	}
	
	/**
	 * Does not call initLanguages, so it returns null while the map is still empty.
	 */
	public static LocalizedStrings forCurrentLanguage(){
		return instancesByLanguage.get(TrainerApplication.getTrainingSession().getToken());
	}
	
	public static LocalizedStrings forLanguage(String languageId){
		
		if(instancesByLanguage.isEmpty()) {
			// Only a call on an empty map builds the tables; later calls reuse them.
			initLanguages();
		}
		
		return instancesByLanguage.get(languageId);
	}

	public static void initLanguages() {
        
        List<String> supportedLanguagesList = TrainerApplication.getTrainingSession().getPendingReports();
        if(supportedLanguagesList!=null){

            for (String language : supportedLanguagesList) {
                // Ids already present keep their existing table and strings, so repeated calls add
                // only new languages.
                if (!instancesByLanguage.containsKey(language))
                    instancesByLanguage.put(language, new LocalizedStrings());
            }
        }
        else{
            Logger.error("SP_ST RES","The supported languages list is null");
        }
	}

    public synchronized String getString(long unitId,int stringId){
        // Returns null, after logging a warning, when the pair was never stored.
        String	string = this.stringsByKey.get(new UnitStringKey(unitId, stringId));
        if(null==string){
            Logger.warning("SP_ST RES","String ID " + stringId + " in unit " + unitId + " does not exist!");
        }

        return  string;
    }

    public synchronized void putString (long unitId,int stringId,String stringValue) {
        this.stringsByKey.put(new UnitStringKey(unitId, stringId), stringValue);
    }

    public synchronized void putUnitName (long unitId,String unitName) {
        this.unitNames.put(unitId, unitName);
        Logger.debug("SP_ST RES","Added '"+unitName+" to unit "+unitId);
    }

	private static class UnitStringKey {
		
		private final long unitId ;
		private final int stringId ;
		
		public UnitStringKey(long unitId, int stringId) {
			
			super();
			
			this.unitId = unitId;
			this.stringId = stringId;
		}

		@Override
		public boolean equals(Object obj) {
			
			return obj instanceof UnitStringKey
					&& ((UnitStringKey) obj).stringId == this.stringId
					&& ((UnitStringKey) obj).unitId == this.unitId ;
		}
		
		@Override
		public int hashCode() {
			
			// Example: unit 512 with string 3 hashes to 2 + 3 = 5. Pairs that hash alike are still
			// told apart by equals, which compares both fields.
			return (int) ((this.unitId >> 8) + this.stringId) ;
		}
	}
}
