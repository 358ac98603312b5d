package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.model.SceneOption;

/**
 * A drop-down under a field with one check box per option. Ticking a row flips the option's
 * checked flag in the caller's list itself, so the caller reads the choice from its list when
 * the popup is dismissed (touch outside or back). It shows as soon as it is made.
 */
public class MultiSelectPopup extends PopupWindow {

    public MultiSelectPopup(Context context, View anchor, int heightDp, final List<SceneOption> options) {
        super(context);
        List<String> names = new ArrayList<String>();
        for (SceneOption option : options) {
            names.add(option.getName());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < options.size(); i++) {
            listView.setItemChecked(i, options.get(i).isChecked());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SceneOption option = options.get(position);
                option.setChecked(!option.isChecked());
            }
        });
        setContentView(listView);
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        showAsDropDown(anchor);
    }
}
