/*
 * Adapts View.OnClickListener so subclasses implement onViewClick, which receives each click.
 */
package listeners;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
