/*
 * Caches typefaces loaded from app assets, keyed by asset path, in one process-wide instance, so
 * each font file is read once. getInstance creates that instance lazily under synchronization.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    private static FontCache instance=null;

    private Map<String,Typeface> typefaceCache=new HashMap<>();

    private FontCache(){}

    public static synchronized FontCache getInstance(){
        if(instance==null){
            instance=new FontCache();
        }

        return instance;
    }

    public Typeface loadTypeface(Context context, String fontName){

        Typeface toRet=null;

        // A failed load stores nothing, so the next call for the same name tries the asset again.
        if(typefaceCache.containsKey(fontName)){
            toRet=typefaceCache.get(fontName);
        }else{
            try{
                toRet= Typeface.createFromAsset(context.getAssets(), fontName);
                typefaceCache.put(fontName,toRet);
            }catch(Exception e){
                // a font that cannot be loaded yields null
            }
        }

        return toRet;
    }


}
