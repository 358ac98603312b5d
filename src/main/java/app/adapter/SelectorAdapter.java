/*
 * Lists SceneOption entries, each with a checked or unchecked icon. Tapping a row flips that
 * entry's selected flag and updates its icon in place, without a full redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import app.model.SceneOption;

public class SelectorAdapter extends BaseListAdapter<SceneOption> {

    public SelectorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so no view state from
        // another position can carry into this row.
        View view = inflater.inflate(R.layout.item_list_selector, parent, false);
        if (view != null) {
            final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_search);
            TextView textView = (TextView) view.findViewById(R.id.textView_listView_selector);
            final ImageView checkIcon = (ImageView) view.findViewById(R.id.image_search_check);
            checkIcon.setImageResource(items.get(position).isSelected() ? R.drawable.icon_selected : R.drawable.icon_unselected);
            textView.setText(items.get(position).getName());
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored on the item in the shared list, so the selection survives
                    // scrolling. It is also visible to whoever passed that list to setItems.
                    items.get(position).setSelected(!items.get(position).isSelected());
                    checkIcon.setImageResource(items.get(position).isSelected() ? R.drawable.icon_selected : R.drawable.icon_unselected);
                }
            });
        }
        return view;
    }
}
