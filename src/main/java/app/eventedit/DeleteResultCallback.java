package app.eventedit;

import app.util.Callback;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;

class DeleteResultCallback implements Callback<Boolean> {
	final DeleteConfirmListener confirmListener;

	DeleteResultCallback(DeleteConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public void onResult(Boolean result) {
		// Failure does nothing. On success, tablet mode refreshes the host's fragments, which
		// requires a MainActivity host; otherwise the list reloads through onResume.
		if (result) {
			if (confirmListener.dialogListener.longClickListener.fragment.tabletMode) {
				MainActivity activity = (MainActivity) confirmListener.dialogListener.longClickListener.fragment.getActivity();
				activity.refreshFragments();
			} else
				confirmListener.dialogListener.longClickListener.fragment.onResume();
		}
	}
}
