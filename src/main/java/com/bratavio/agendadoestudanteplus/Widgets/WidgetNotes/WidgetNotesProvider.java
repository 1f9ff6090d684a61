/*
 * Draws and handles the note widget, where each placed instance shows one note chosen for its
 * widget id. WidgetNoteStore keeps that note id as JSON in preferences keyed by widget id.
 * updateWidgets loads it, fetches the note from BDNote, and shows the title plus either the
 * formatted text or, for checklist notes, a list filled by WidgetNotesFactory. Taps come back as
 * broadcasts to onReceive or start the select-note and new-note activities. pinNoteWidget asks
 * WidgetIds to pin a widget with a callback broadcast; once received, that broadcast stores the
 * note for the new widget id and redraws every instance.
 */
package com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes;

import model.Note;

import app.util.PremiumManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import app.util.ColorUtils;
import app.util.AppActions;

import widgetutils.WidgetIds;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.NoteWidgetDialogActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.NotesWidgetSelectNoteActivity;
import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.NoteDetailFragment;
import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.NoteEditFragment;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WidgetNotesProvider extends AppWidgetProvider {

    // KARGADOS =======================================================================================================================

    public static class WidgetNoteStore {
        /**
         * Id of the note this widget shows; null when none has been chosen, and kept under the
         * JSON key noteId.
         */
        @SerializedName("noteId") public String noteId;

        private static SharedPreferences prefs( Context c ){

            // The file name includes Build.DEVICE, so stored choices are read back only under the
            // same device code name.
            return c.getSharedPreferences( Build.DEVICE + "_widget_note_prefs", Context.MODE_PRIVATE );

        }

        public static void save( Context c, int appWidgetId, WidgetNoteStore store ){

            SharedPreferences.Editor editor = prefs( c ).edit();

            String json = new Gson().toJson( store );

            // One JSON record per widget instance, keyed by the widget id as a string, e.g. widget
            // 42 under key "42".
            editor.putString( String.valueOf( appWidgetId ), json );

            editor.apply();
        }

        public static WidgetNoteStore load( Context c, int appWidgetId ){

            SharedPreferences prefs = prefs( c );

            String json = prefs.getString( String.valueOf( appWidgetId ), null );

            WidgetNoteStore store;

            try{

                store = new Gson().fromJson( json, WidgetNoteStore.class );

                // Gson returns null for a missing value; that and any parse error end in an empty
                // store with a null noteId, so callers never receive null.
                if( store == null ) throw new NullPointerException();

            }catch( Exception e ){

                store = new WidgetNoteStore();

            }

            return store;
        }

    }

    // CHAMADAS =======================================================================================================================

    @Override
    public void onReceive( Context context, Intent data ) {

        // The base class turns standard widget broadcasts such as updates into calls like
        // onUpdate; the custom actions are handled below.
        super.onReceive(context, data);

        String action =  data.getAction();

        if( action == null ) return;

        switch( action ){

            case "com.exampledev.agendadoestudanteplus_ACTION_MINIMIZE_APP":

                AppActions.minimizeApp( context );

                break;


            case "com.exampledev.agendadoestudanteplus_ACTION_PIN_NOTE_WIDGET_AND_MINIMIZE_APP":

                // Stores the note for the new widget and redraws before the app is sent to the
                // background.
                pinNoteFromIntent( context, data );

                AppActions.minimizeApp( context );

                break;


            case "com.exampledev.agendadoestudanteplus_ACTION_OPEN_NOTE":

                // Expects the _id extra that createOpenNoteIntent copies from note.getExtras().
                Note note = new BDNote( context ).findById( data.getExtras().getString( "_id" ) );

                // The note may have been deleted since the widget was drawn.
                if( note == null ) break;

                Bundle fragmentExtras;
                String fragmentName;

                // Checklist notes open in the detail fragment, other notes in the edit fragment.
                if( note.isList() ){

                    fragmentExtras = NoteDetailFragment.createArguments( note );
                    fragmentName = NoteDetailFragment.class.getName();

                }else{

                    fragmentExtras = NoteEditFragment.createArguments( note );
                    fragmentName = NoteEditFragment.class.getName();

                }

                Intent intent = ContainerFragmentsActivity.createFragmentIntent( context, fragmentName, fragmentExtras );

                // NEW_TASK is required to start an activity from a receiver context, and
                // CLEAR_TASK starts it in a fresh task instead of on top of the app's existing
                // screens.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                intent.setData( Uri.parse( intent.toUri( Intent.URI_INTENT_SCHEME ) ) );
                intent.putExtra( "SHOW_TRANSITIONS", false );

                context.startActivity( intent );

                break;

        }

    }

    @Override
    public void onUpdate( Context context, AppWidgetManager manager, int[] ids ){

        // The system passes only the ids due for an update, so only those are redrawn.
        updateWidgets( context, manager, ids );

    }

    // HELPERS =======================================================================================================================

    private static void setItemClickTemplate( Context context, RemoteViews rv, int appWidgetId ){

        Intent intent = new Intent(context, WidgetNotesProvider.class);

        intent.setData( Uri.parse( intent.toUri( Intent.URI_INTENT_SCHEME ) ) );

        intent.putExtra("appWidgetId", appWidgetId);

        // Flags come from the mutable-flags helper, since each row's fill-in intent is merged into
        // this template when tapped.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, AppActions.getPendingIntentMutableFlags() );

        // Attaches the template to the checklist list view, whose rows come from
        // WidgetNotesFactory.
        rv.setPendingIntentTemplate(R.id.noteWidgetItems, pending );

    }

    private static void setNoteClick(Context context, Note note, int appWidgetId, int viewId, RemoteViews rv ){

        // Using the widget id as request code keeps one widget's open-note PendingIntent from
        // replacing another's.
        PendingIntent pending = PendingIntent.getBroadcast( context, appWidgetId, createOpenNoteIntent( context, note, appWidgetId ), AppActions.pendingFlags() );

        rv.setOnClickPendingIntent( viewId, pending );

    }

    private static void setNewNoteClick(Context context, int appWidgetId, int viewId, RemoteViews rv ){

        Intent intent = NoteWidgetDialogActivity.createIntent( context );

        intent.putExtra("appWidgetId", appWidgetId );
        // Intent.toUri includes the widget id extra, so the data URI differs per widget and
        // intents that would otherwise compare equal stay separate.
        intent.setData( Uri.parse( intent.toUri(Intent.URI_INTENT_SCHEME) ) );

        PendingIntent pending = PendingIntent.getActivity( context, appWidgetId, intent, AppActions.pendingFlags() );

        rv.setOnClickPendingIntent( viewId, pending );

    }

    private static void setSelectNoteClick(Context context, int appWidgetId, int viewId, RemoteViews rv ){

        Intent intent = NotesWidgetSelectNoteActivity.createIntent( context );

        intent.putExtra("appWidgetId", appWidgetId );
        intent.setData( Uri.parse( intent.toUri(Intent.URI_INTENT_SCHEME) ) );

        PendingIntent pending = PendingIntent.getActivity( context, appWidgetId, intent, AppActions.pendingFlags() );

        rv.setOnClickPendingIntent( viewId, pending );

    }

    private static void setEmptyClick(Context context, int appWidgetId, int viewId, RemoteViews rv ){

        // With no note, the container gets a pending intent wrapping an empty Intent in place of
        // the open-note click.
        PendingIntent pending = PendingIntent.getActivity( context, appWidgetId, new Intent(), AppActions.pendingFlags() );

        rv.setOnClickPendingIntent( viewId, pending );

    }

    private static void setStrikethroughText( RemoteViews rv, int viewId, CharSequence text, int color, boolean strikethrough ){

        SpannableString spannableText = new SpannableString( text );

        if( strikethrough ){

            spannableText.setSpan( new StrikethroughSpan(), 0, spannableText.length(), 0 );

        }

        // A color of 0 leaves the layout's own text color in place.
        if( color != 0 ) rv.setTextColor( viewId, color );

        // Visibility is set here because updateWidgets hides every optional view before drawing.
        rv.setViewVisibility( viewId, View.VISIBLE );
        rv.setTextViewText( viewId, spannableText );

    }

    public static Intent createActionIntent( Context context, String action ){

        Intent data = new Intent( context, WidgetNotesProvider.class );

        data.setAction( action );

        return data;
    }

    public static Intent createOpenNoteIntent( Context context, Note note, int appWidgetId ){

        Intent data = new Intent( context, WidgetNotesProvider.class );

        data.setAction( "com.exampledev.agendadoestudanteplus_ACTION_OPEN_NOTE" );
        data.putExtras( note.getExtras() );
        data.putExtra("appWidgetId", appWidgetId );
        // The data URI is built last so it encodes the action and extras; PendingIntent matching
        // ignores extras, so this keeps intents for different notes and widgets distinct.
        data.setData( Uri.parse( data.toUri(Intent.URI_INTENT_SCHEME ) ) );

        return data;
    }

    public static int countWidgets( Context context ){

        try{

            AppWidgetManager manager = AppWidgetManager.getInstance( context );

            ComponentName cm = new ComponentName( context, WidgetNotesProvider.class );

            // Number of placed instances of this widget; any failure is reported as zero.
            return manager.getAppWidgetIds( cm ).length;

        }catch( Exception e ){

            return 0;
        }

    }

    public static boolean isWidgetLimitReached( Context context, boolean wideWidget ){

        if( PremiumManager.isPremium() ) return true;

        int widgetCount = countWidgets( context );

        int max = wideWidget ? 2 : 1;

        return widgetCount <= max;

    }

    public static void pinNoteWidget( Context context, Note note ){

        String requestCode = note.getId();

        Intent data = createActionIntent( context, "com.exampledev.agendadoestudanteplus_ACTION_PIN_NOTE_WIDGET_AND_MINIMIZE_APP" );

        data.putExtras( note.getExtras() );
        data.setData( Uri.parse( data.toUri( Intent.URI_INTENT_SCHEME ) ) );

        Class<WidgetNotesProvider> widgetClass = WidgetNotesProvider.class;

        Bundle extras = new Bundle();

        // The note id doubles as the request code and must parse as an int; a non-numeric id
        // throws NumberFormatException here.
        PendingIntent successCallback = PendingIntent.getBroadcast( context, Integer.parseInt( requestCode ), data, AppActions.getPendingIntentMutableFlags() );

        // The callback broadcast carries the pin action and the note extras, and onReceive handles
        // it through pinNoteFromIntent.
        WidgetIds.pinWidget( context, widgetClass, extras, successCallback );

    }

    public static void saveNoteFromBundle(Context context, int appWidgetId, Bundle extras ){

        String noteId = extras.getString( "_id" );

        WidgetNoteStore store = WidgetNoteStore.load( context, appWidgetId );

        store.noteId = noteId;

        WidgetNoteStore.save( context, appWidgetId, store );

        // Redraws every instance of this widget, not only the one just configured.
        updateAllWidgets( context );

    }

    public static void pinNoteFromIntent( Context context, Intent data ){

        int appWidgetId = WidgetIds.getWidgetId( data.getExtras() );

        // 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so an intent without a usable widget id
        // stores nothing.
        if( appWidgetId == 0 ) return;

        saveNoteFromBundle( context, appWidgetId, data.getExtras() );

    }

    private static void notifyDataChanged( Context context ){

        AppWidgetManager manager = AppWidgetManager.getInstance( context );

        int[] appWidgetIds = manager.getAppWidgetIds( new ComponentName( context, WidgetNotesProvider.class ) );

        // Makes each widget's list adapter rerun WidgetNotesFactory.onDataSetChanged so checklist
        // rows reload from the database.
        manager.notifyAppWidgetViewDataChanged( appWidgetIds, R.id.noteWidgetItems );

    }

    public static void updateAllWidgets( Context context ){

        AppWidgetManager manager = AppWidgetManager.getInstance( context );

        int[] appWidgetIds = manager.getAppWidgetIds( new ComponentName( context, WidgetNotesProvider.class ) );

        updateWidgets( context, manager, appWidgetIds );

    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {

            // Every pass builds a new RemoteViews from scratch, so all optional views are hidden
            // first and each branch below shows only what it needs.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_notes);

            // Reseta a visibilidade das views

            rv.setViewVisibility( R.id.noteWidgetNoteNotFound, View.GONE );
            rv.setViewVisibility( R.id.noteWidgetSelectNote, View.GONE );
            rv.setViewVisibility( R.id.noteWidgetUpdateButton, View.GONE );
            rv.setViewVisibility( R.id.noteWidgetTitle, View.GONE );
            rv.setViewVisibility( R.id.noteWidgetDescription, View.GONE );
            rv.setViewVisibility( R.id.noteWidgetItems, View.GONE );

            WidgetNoteStore store = WidgetNoteStore.load( context, appWidgetId );

            Note note = null;
            int backgroundColor;

            try{

                // A null noteId, a deleted note or a failing lookup all land in the catch:
                // getColor on a null note throws, so note stays null and the default color is
                // used.
                note = new BDNote( context ).findById( store.noteId );

                backgroundColor = note.getColor();

            }catch( Exception e ){

                backgroundColor = Note.DEFAULT_COLOR;

            }

            // configura as visualizações da nota ==========================================================================================================

            rv.setInt( R.id.noteWidgetcontainer, "setBackgroundColor", backgroundColor);

            int textColor;
            boolean iconBlack;

            // Light backgrounds get black text and icons, dark ones white; iconBlack is passed on
            // so the list check icons match.
            if( ! ColorUtils.isDark( backgroundColor ) ){

                textColor = context.getResources().getColor( R.color.tudoPreto );

                rv.setImageViewResource( R.id.noteWidgetOpenNewNote, R.drawable.icon_app_add_black );

                iconBlack = true;

            }else{

                textColor = context.getResources().getColor( R.color.tudoBranco );

                rv.setImageViewResource( R.id.noteWidgetOpenNewNote, R.drawable.icon_app_add_white );

                iconBlack = false;

            }

            setNewNoteClick( context, appWidgetId, R.id.noteWidgetOpenNewNote, rv);

            if( note != null ){

                // Tapping anywhere on the container opens the note.
                setNoteClick(context, note, appWidgetId, R.id.noteWidgetcontainer, rv);

                rv.setViewVisibility( R.id.noteWidgetUpdateButton, View.VISIBLE );

                setStrikethroughText( rv, R.id.noteWidgetTitle, note.getTitle(), textColor, false );

                if( note.isList() ){

                    rv.setViewVisibility( R.id.noteWidgetItems, View.VISIBLE );

                    // Ativa o RemoteViewsService para preencher a lista ===============================================================================================

                    Intent serviceIntent = new Intent(context, WidgetNotesFactory.WidgetNotesService.class);

                    serviceIntent.putExtra("appWidgetId", appWidgetId);
                    // These extras are what the WidgetNotesFactory constructor reads.
                    serviceIntent.putExtra("_id", note.getId() );
                    serviceIntent.putExtra("TEXT_COLOR", textColor );
                    serviceIntent.putExtra("ICON_BLACK", iconBlack );

                    // Built after the extras so the URI differs per widget and note;
                    // RemoteViewsService matches factories by intent equality, which ignores
                    // extras.
                    serviceIntent.setData( Uri.parse( serviceIntent.toUri( Intent.URI_INTENT_SCHEME ) ) );

                    rv.setRemoteAdapter( R.id.noteWidgetItems, serviceIntent );

                    setItemClickTemplate( context, rv, appWidgetId );

                }else{

                    // Plain notes show their stored HTML text as formatted text, with no
                    // strike-through.
                    setStrikethroughText( rv, R.id.noteWidgetDescription, Html.fromHtml( note.getText(), Html.FROM_HTML_MODE_LEGACY ), textColor, false );

                }

            }else{

                // Configura a nota vazia ===============================================================================================

                setEmptyClick(context, appWidgetId, R.id.noteWidgetcontainer, rv);

                rv.setViewVisibility( R.id.noteWidgetSelectNote, View.VISIBLE );
                rv.setTextColor( R.id.noteWidgetSelectNote, textColor );

                setSelectNoteClick( context, appWidgetId, R.id.noteWidgetSelectNote, rv );

                // A stored id whose note can no longer be found also shows the not-found message;
                // an empty id shows only the select prompt.
                if( store != null && ! TextUtils.isEmpty( store.noteId ) ){

                    rv.setViewVisibility( R.id.noteWidgetNoteNotFound, View.VISIBLE );
                    rv.setTextColor( R.id.noteWidgetNoteNotFound, textColor );

                }

            }

            // Replaces the widget's whole layout with the views built in this pass.
            appWidgetManager.updateAppWidget(appWidgetId, rv);

        }

    }

    public static void refreshWidgets( Context context ){

        updateAllWidgets( context );

        // updateAllWidgets rebuilds the layouts; this extra step asks every list to reload its
        // rows as well.
        notifyDataChanged( context );

    }

}
