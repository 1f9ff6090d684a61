/*
 * Builds the rows of a widget list that shows one checklist note's items. The nested service
 * creates one factory per adapter intent. The constructor reads the note id, text color, icon
 * shade and widget id that WidgetNotesProvider.updateWidgets put in that intent. onDataSetChanged
 * reloads the note from BDNote, and getViewAt renders one row per item, with a checked icon and
 * struck-through text for checked items.
 */
package com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes;

import model.Note;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.util.AppActions;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.ChecklistItem;

import java.util.ArrayList;
import java.util.List;

public class WidgetNotesFactory implements RemoteViewsService.RemoteViewsFactory{

    public static class WidgetNotesService extends RemoteViewsService{

        @Override
        public RemoteViewsFactory onGetViewFactory( Intent intent ) {
            return new WidgetNotesFactory( getApplicationContext(), intent );
        }

    }

    private final Context context;

    private final String noteId;

    private final int textColor;
    private final boolean iconBlack;
    private final int appWidgetId;

    private List<ChecklistItem> items;
    private Note note;

    public WidgetNotesFactory(Context context, Intent intent ){

        this.context = context;

        this.noteId = intent.getStringExtra("_id");
        // A missing TEXT_COLOR extra yields 0, which is a fully transparent color.
        this.textColor = intent.getIntExtra( "TEXT_COLOR", 0 );
        this.iconBlack = intent.getBooleanExtra( "ICON_BLACK", false );
        this.appWidgetId = intent.getIntExtra( "appWidgetId", 0 );

    }

    @Override
    public void onDataSetChanged() {

        note = new BDNote( context ).findById( noteId );

        // If the note was deleted, an empty list makes getCount return 0, so getViewAt never runs
        // with a null note.
        this.items = note != null ? note.getItems() : new ArrayList<ChecklistItem>( 0 );

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {

        return items.size();

    }

    @Override
    public boolean hasStableIds() {

        return true;

    }

    @Override
    public long getItemId(int position ){

        return position;

    }

    @Override
    public RemoteViews getViewAt(int position ) {

        // Returns no row for positions past the end of the current item list.
        if ( position >= getCount() ) return null;

        RemoteViews rv = new RemoteViews( context.getPackageName(), R.layout.widget_notes_item );

        ChecklistItem item = items.get( position );

        // Item text passes through AppActions.htmlToText, and the strike span below covers that
        // converted text from 0 to its full length.
        SpannableString text = new SpannableString( AppActions.htmlToText(item.getText() ) );

        if( item.isChecked() ){

            rv.setImageViewResource( R.id.noteItemCheck, iconBlack ? R.drawable.icon_checked_black_new : R.drawable.icon_checked_white_new );

            text.setSpan( new StrikethroughSpan(), 0, text.length(), 0 );

        }else{

            rv.setImageViewResource( R.id.noteItemCheck, iconBlack ? R.drawable.icon_not_checked_black_new : R.drawable.icon_not_checked_white_new );

        }

        rv.setTextViewText( R.id.noteItemText, text );
        rv.setTextColor( R.id.noteItemText, textColor );

        // Every row fills in the same open-note intent for the whole note, not for the single
        // item; it is merged into the pending-intent template the provider sets on the list.
        rv.setOnClickFillInIntent(R.id.noteItemRow, WidgetNotesProvider.createOpenNoteIntent(context, note, appWidgetId ) );

        return rv;

    }

    @Override
    public void onCreate() {

    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
