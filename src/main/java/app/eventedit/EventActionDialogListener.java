/*
 * Acts on the option picked in the long-press dialog for one event, reaching the fragment, its
 * context and its activity through the EventLongClickListener that built it. Option 0 asks for
 * confirmation before deleting, option 1 opens the editor on a copy of the event and its alarms,
 * and option 2 shares the event with its alarms.
 */
package app.eventedit;

import android.app.AlertDialog;
import android.content.DialogInterface;

import analytics.Analytics;
import analytics.AnalyticsParams;

import com.bratavio.agendadoestudanteplus.R;

import share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import model.Alarm;
import model.Event;

import agenda.EventActions;
import agenda.NotificationScheduler;

/*
 * Listener das opções de exclusão, cópia e
 * compartilhamento de um evento
 */
class EventActionDialogListener implements DialogInterface.OnClickListener {
	final EventLongClickListener longClickListener;
	final Event event;

	EventActionDialogListener(EventLongClickListener longClickListener, Event event) {
		this.longClickListener = longClickListener;
		this.event = event;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index is the position in the R.array.opcoes_excluir_copiar_listagem_eventos list
		// shown by EventLongClickListener; any other index does nothing.
		switch (which) {
			// Exclui o evento
			case 0: {
				AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(longClickListener.fragment.getActivity());
				dialogConfirm.setMessage(longClickListener.fragment.getString(R.string.deseja_excluir));
				dialogConfirm.setNegativeButton(longClickListener.fragment.getString(R.string.nao), null);
				// Only the positive button goes on to delete; the negative button has no listener.
				dialogConfirm.setPositiveButton(longClickListener.fragment.getString(R.string.sim), new DeleteConfirmListener(this));
				dialogConfirm.show();
				break;
			}

			case 1: {// Clona o evento
				// The copy drops the source's code, recurring link and completed flag before it
				// reaches the editor.
				Event newEvent = new Event(event);
				newEvent.setCode("");
				newEvent.setRecurringEvent(null);
				newEvent.setCompleted(false);

				List<Alarm> alarms = NotificationScheduler.getEventNotifications(
						longClickListener.fragment.context,
						event
				);
				// Each alarm goes through the Alarm copy constructor, so the editor gets new Alarm
				// objects rather than the ones read for the source event.
				List<Alarm> newAlarms = new ArrayList<>(alarms.size());
				for (Alarm alarm : alarms) {
					newAlarms.add(new Alarm(alarm));
				}

				EventActions.openEventEditorWithAlarms(longClickListener.fragment.getActivity(), newEvent, newAlarms);
				break;
			}
			case 2:
				// The event's current alarms are read at click time and shared with it, then the
				// share tap is logged to analytics.
				List<Alarm> srcAlarms = NotificationScheduler.getEventNotifications(longClickListener.fragment.context, event);
				ShareHelper.shareEvent(longClickListener.fragment, event, srcAlarms);
				Analytics.getInstance().logEvent("BOTAO_COMPARTILHAR_EVENTO", new AnalyticsParams());
				break;
		}
	}
}
