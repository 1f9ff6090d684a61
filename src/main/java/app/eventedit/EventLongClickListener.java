/*
 * Opens an options dialog when an event row is long-pressed. The dialog lists the strings of
 * R.array.opcoes_excluir_copiar_listagem_eventos and passes the pick to an
 * EventActionDialogListener bound to that row's event. Header rows return false, so the press is
 * not consumed.
 */
package app.eventedit;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.bratavio.agendadoestudanteplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Event;
import adapters.EventListItem;

class EventLongClickListener implements AdapterView.OnItemLongClickListener {
	final EventListFragment fragment;

	EventLongClickListener(EventListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		EventListItem item = (EventListItem) fragment.listView.getAdapter().getItem(position);

		if (item.header)
			return false;

		final Event event = item.event;
		String[] opcoesArray = fragment.context.getResources().getStringArray(
				R.array.opcoes_excluir_copiar_listagem_eventos);

		List<String> dialogConteudos = new ArrayList<>();
		dialogConteudos.addAll(Arrays.asList(opcoesArray));

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setItems(
				dialogConteudos.toArray(new String[] {}),
				new EventActionDialogListener(this, event));

		builder.show();
		// Returning true consumes the long press, so the list does not also report a normal click.
		return true;
	}
}
