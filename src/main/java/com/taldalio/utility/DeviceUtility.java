/*
 * Picks a language from the device locale, limited to English or Italian, and loads the matching
 * asset file of key=value lines into a Bundle used as a string dictionary.
 */
package com.taldalio.utility;

import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceUtility {

    public static String getLanguage(){
        String language = Locale.getDefault().getLanguage();

        // Any other locale falls back to English, e.g. "de" gives "en" and so loads en.txt.
        if (!(language.equals("en") || language.equals("it"))) {
            language = "en";
        }

        return language;
    }

    public static Bundle getDictionary(AssetManager manager){
        Bundle dictionary = new Bundle();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(manager.open(getLanguage() + ".txt")));

            for (String line = ""; (line = bufferedReader.readLine()) != null;) {
                // Each line must hold key=value; for "a=b=c" the split gives three parts and only
                // "b" is stored.
                String[] columns = line.split("=");
                dictionary.putString(columns[0],columns[1]);
            }
        } catch (IOException ex) {
            // On a read failure, the entries read so far stay in the returned Bundle.
            ex.printStackTrace();
        } finally {

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return dictionary;
    }
}
