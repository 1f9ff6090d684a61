/*
 * Adapts AdapterView.OnItemClickListener so subclasses implement onItemClicked, which receives
 * each item click with the same four arguments, unchanged.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

public abstract class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(parent, view, position, id);
    }

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
