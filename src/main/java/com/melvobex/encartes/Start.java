package com.melvobex.encartes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * The launcher. It has no layout: it stores the catalogue server's address when none is stored
 * and opens City until a country has been chosen, the main screen after that.
 */
public class Start extends AppCompatActivity {

    private final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A first run has no "url", and City removes it when the country changes. An address that
        // is already stored is kept.
        if (preferences.getString("url", null) == null) {
            preferences.edit().putString("url", getString(R.string.catalog_url)).apply();
        }
        if (preferences.getString("country", null) == null) {
            startActivity(new Intent(context, City.class));
        } else {
            startActivity(new Intent(context, MainActivity.class));
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
