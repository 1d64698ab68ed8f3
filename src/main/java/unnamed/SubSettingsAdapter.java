/*
 * RecyclerView adapter for a PlayerControlView settings list with one row per string in texts. The
 * row at selectedIndex is marked selected and shows its check view, while the other rows hide it.
 * Each row gets a PositionClickListener carrying its position, so clicks are handled outside this
 * adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import org.selvania.player.R;

public final class SubSettingsAdapter extends RecyclerView.Adapter {
    public int selectedIndex;
    public final PlayerControlView controlsView;
    public final String[] texts;
    public final float[] values;

    @Override
    public final int getItemCount() {
        return this.texts.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        SubSettingHolder holder = (SubSettingHolder) itemHolder;
        String[] texts = this.texts;
        // Only reads texts for an in-range position; a row outside the array keeps whatever text
        // its holder had.
        if (i < texts.length) {
            holder.textView.setText(texts[i]);
        }
        View checkView = holder.checkView;
        View itemView = holder.itemView;
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so unselected rows keep the check view's
        // space and row text stays aligned.
        if (i == this.selectedIndex) {
            itemView.setSelected(true);
            checkView.setVisibility(0);
        } else {
            itemView.setSelected(false);
            checkView.setVisibility(4);
        }
        // Holders are recycled across positions, so a new listener capturing this position
        // replaces the old one on every bind.
        itemView.setOnClickListener(new PositionClickListener(i, 2, this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself,
        // using the control view's context.
        return new SubSettingHolder(LayoutInflater.from(this.controlsView.getContext()).inflate(R.layout.exo_styled_sub_settings_list_item, viewGroup, false));
    }

    public SubSettingsAdapter(PlayerControlView controlsView, String[] texts, float[] values) {
        this.controlsView = controlsView;
        this.texts = texts;
        this.values = values;
    }
}
