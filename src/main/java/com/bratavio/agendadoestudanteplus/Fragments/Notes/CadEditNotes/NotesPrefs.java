/*
 * Keeps the last-used note highlight colors in a private preferences file as a Gson JSON list of
 * packed color ints. Loading falls back to two built-in colors whenever the stored list is
 * missing, unparsable or shorter than two.
 */
package com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

public abstract class NotesPrefs {

    private static SharedPreferences prefs( Context c ){

        return c.getSharedPreferences( "notes_prefs", Context.MODE_PRIVATE );

    }

    @SuppressWarnings("unchecked")
    public static List<Integer> loadHighlightColors( Context c ){

        try{

            SharedPreferences prefs = prefs( c );

            String json = prefs.getString( "LAST_HIGHLIGHT_COLORS", null );

            List<Integer> cores = new Gson().fromJson( json, new TypeToken< List<Integer> >(){}.getType() );

            // With no saved value Gson returns null, so size() throws and the catch supplies the
            // defaults; a one-color list is rejected the same way.
            if( cores.size() >= 2 ) return cores;

            else throw new Exception();

        }catch( Exception e ){

            return Arrays.asList( Color.parseColor("#4BA9EF"), Color.parseColor("#e67e22") );

        }

    }

    public static void saveHighlightColors( Context c, List<Integer> cores ){

        SharedPreferences.Editor editor = prefs( c ).edit();

        editor.putString( "LAST_HIGHLIGHT_COLORS", new Gson().toJson( cores ) );

        editor.apply();

    }

}
