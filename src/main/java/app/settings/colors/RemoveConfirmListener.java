/*
 * Confirms removal of an event type by marking it not visible and rebuilding the list; the type
 * stays in the fragment's list, so it is saved as hidden rather than deleted.
 */
package app.settings.colors;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

class RemoveConfirmListener implements DialogInterface.OnClickListener
{
    RemoveConfirmListener(@NonNull TypeMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    final TypeMenuListener menuListener;


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.menuListener.itemListener.eventType.setVisible(false);
        this.menuListener.itemListener.fragment.reloadTypes();
    }
}
