package com.dorsatix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utlisé pour sauevgardér le mdp, enregistré sous forme d'empreinte SHA-256 et non en clair
 */

public class PreferenceMT {

    private static final String PREF_NAME = "PREFRENCE_MAPTILER";

    private static final String MOT_DE_PASSE = "MOT_DE_PASSE";

    private Context m_Context;

    public PreferenceMT(Context context) {
        m_Context = context.getApplicationContext();
    }

    /**
     * Gettyer sety pour mot de passe : le getter rend l'empreinte enregistrée, à comparer avec
     * hash(mot de passe)
     */
    public String getPasswordUtilisateur() {
        return getValue(MOT_DE_PASSE, "");
    }
    public void setPasswordUtilisateur(String value) {
        setValue(MOT_DE_PASSE, hash(value));
    }

    public static String hash(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }



    /**
     * Même fichier préférence utilisé pour toutes les setty getty
     */
    private void setValue(String name, String value) {
        SharedPreferences pref = m_Context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(name, value);
        editor.commit();
    }

    private String getValue(String name, String default_value) {
        SharedPreferences prefs = m_Context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return (prefs != null) ? prefs.getString(name, default_value) : default_value;
    }
}
