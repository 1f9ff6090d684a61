/*
 * Handles the Yes button of the delete confirmation by passing the event and the fragment's
 * activity to EventActions.confirmDeleteEvent with a DeleteResultCallback that handles the result.
 */
package app.eventedit;

import android.content.DialogInterface;

import agenda.EventActions;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final EventActionDialogListener dialogListener;

	DeleteConfirmListener(EventActionDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventActions.confirmDeleteEvent(
				dialogListener.event,
				dialogListener.longClickListener.fragment.getActivity(),
				new DeleteResultCallback(this));
	}
}
