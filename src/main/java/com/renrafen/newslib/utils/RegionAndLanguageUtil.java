/*
 * Turns the JVM default locale into a short language code and a region code, served through one
 * lazily created shared instance.
 */
package com.renrafen.newslib.utils;

import java.util.Locale;

public class RegionAndLanguageUtil {

    private RegionAndLanguageUtil(){
    }

    public static RegionAndLanguageUtil getInstance() {
        return RegionAndLanguageHolder.instance;
    }
    /**
     * The JVM initializes this nested class, and so creates the instance, once, on the first
     * getInstance call.
     */
    private static class RegionAndLanguageHolder {
        static final RegionAndLanguageUtil instance = new RegionAndLanguageUtil();
    }

    public String getLanguage() {
        Locale locale = Locale.getDefault();
        String languageAndCountry = locale.toString().toLowerCase();

        if(languageAndCountry == null){
            languageAndCountry = "en";
            return languageAndCountry;
        }

        // Checks run in this order on the lowercased locale text, so "zh_cn" gives "zh", "zh_tw"
        // and "zh_hk" give "zh-hant", and "nb_no" gives "no".
        if (languageAndCountry.contains("_id")) {
            languageAndCountry = "id";
        }
        else if(languageAndCountry.contains("_cn")){
            languageAndCountry = "zh";
        }
        else if (languageAndCountry.contains("_tw") || languageAndCountry.contains("_hk")) {
            languageAndCountry = "zh-hant";
        }
        else if (languageAndCountry.contains("_no")) {
            languageAndCountry = "no";
        }else{
            // Any other locale keeps only its language, e.g. "fr_fr" gives "fr".
            languageAndCountry = locale.getLanguage();
        }
        return languageAndCountry;
    }


    public String getRegion() {
        Locale locale = Locale.getDefault();
        String languageAndCountry = locale.toString().toLowerCase();

        String region = "wd";
        if(languageAndCountry == null){
            return region;
        }

        // Assumes a two-letter language before the underscore: "en_us" gives "us", while a bare
        // "en" keeps "wd".
        if(languageAndCountry.length() >= 5 && languageAndCountry.contains("_")){
            region = languageAndCountry.substring(3);
        }
        return region;
    }

}
