package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.OptionItem;

/**
 * Picks one task category from a titled list. The request code says which list it is (11 first
 * level, 22 second, 33 third, 99 process kind); the pick goes to the handler as message
 * (requestCode / 11) * 111110, e.g. 22 gives 222220, with the item's "Name" and "Code". The
 * caller dismisses the dialog when it handles the message.
 */
public class TaskCategoryDialog extends Dialog {

    public TaskCategoryDialog(Context context, final List<OptionItem> items, String title,
                              final int requestCode, final Handler handler) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        layout.addView(titleView);

        List<String> names = new ArrayList<String>();
        for (OptionItem item : items) {
            names.add(item.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionItem item = items.get(position);
                Bundle data = new Bundle();
                data.putString("Name", item.getName());
                data.putString("Code", item.getCode());
                Message msg = handler.obtainMessage(requestCode / 11 * 111110);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
