/*
 * Shows a titled, cancelable list of OptionItem entries and, when one is tapped, sends that item's
 * fields to the caller's handler in a Bundle. The type number given to the constructor, 1 to 6,
 * chooses both the message's what code and which keys go into the Bundle; any other type sends
 * nothing. The click listener does not dismiss the dialog, so closing it after a pick is left to
 * the caller.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.InfoListAdapter;
import app.model.OptionItem;

import com.zalritor.monitor.R;

import java.util.List;

public class ListPickerDialog extends Dialog {

    Context context;
    private InfoListAdapter conditionAdapter;
    private ListView listView;
    private TextView titleView;


    private List<OptionItem> items;
    private String title;
    private Handler handler;
    /**
     * Compared with 1 through 6 in the click listener; because it never changes, at most one
     * branch runs per tap.
     */
    private int type;

    public ListPickerDialog(Context context, List<OptionItem> items, String title, int type, Handler handler) {
        super(context);
        this.context = context;
        this.items = items;
        this.title = title;
        this.type = type;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden while the dialog is up.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conditiondialog);
        this.setCancelable(true);

        titleView = (TextView) findViewById(R.id.con_tilte);
        titleView.setText(title);

        listView = (ListView) findViewById(R.id.conlistview);

        // The listener looks up items by adapter position, so this relies on the adapter listing
        // items in their list order.
        conditionAdapter = new InfoListAdapter(context, items);
        listView.setAdapter(conditionAdapter);
        conditionAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // All fields are read up front even though each type sends only a subset of them.
                OptionItem item = items.get(position);

                String name = item.getName();
                int code = item.getMainKey();
                double latitude = item.getLatitude();
                double longitude = item.getLongitude();
                String ids = item.getId();
                int types = item.getTypeCode();
                String smTypeCode = item.getSmTypeCode();

                String attributes = item.getAttrib();
                // myjson and myjson2 both come from getMyJson; type 3 sends the first, and types
                // 1, 2 and 4 send the second, which is the same value.
                String myjson = item.getMyJson();
                String attriburtes = item.getMyAttrib();
                String sensorname = item.getSensorName();

                String myjson2 = item.getMyJson();


                // Type 1 sends the name as "city" and the main key as "cityCode", with what
                // 111111.
                if (type == 1) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("city", name);
                    data.putInt("cityCode", code);
                    data.putString("id", ids);
                    data.putInt("type", types);
                    data.putString("myjson", myjson2);
                    msg.setData(data);
                    msg.what = 111111;
                    handler.sendMessage(msg);
                }

                // Type 2 is the only branch that sends latitude, longitude and smTypeCode, keying
                // the name as "area" and the code as "districtCode".
                if (type == 2) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("area", name);
                    data.putInt("districtCode", code);
                    data.putDouble("latitude", latitude);
                    data.putDouble("longitude", longitude);
                    data.putString("id", ids);
                    data.putInt("type", types);
                    data.putString("smTypeCode", smTypeCode);
                    data.putString("myjson", myjson2);
                    msg.setData(data);
                    msg.what = 222222;
                    handler.sendMessage(msg);
                }
                // Type 3 adds the getAttrib value under "attrib", with the name as "site" and the
                // code as "siteId".
                if (type == 3) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("site", name);
                    data.putInt("siteId", code);
                    data.putString("id", ids);
                    data.putInt("type", types);
                    data.putString("attrib", attributes);
                    data.putString("myjson", myjson);
                    msg.setData(data);
                    msg.what = 333333;
                    handler.sendMessage(msg);
                }


                // Type 4 sends getMyAttrib and the sensor name under "myattrib" and
                // "mysensorname", rather than the plain attrib that type 3 uses.
                if (type == 4) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("floor", name);
                    data.putInt("floorId", code);
                    data.putString("id", ids);
                    data.putInt("type", types);
                    data.putString("myattrib", attriburtes);
                    data.putString("mysensorname", sensorname);
                    data.putString("myjson", myjson2);
                    msg.setData(data);
                    msg.what = 444444;
                    handler.sendMessage(msg);
                }

                // Types 5 and 6 send only the name, code, id and type code, under their own keys.
                if (type == 5) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("flooritems", name);
                    data.putInt("flooritemsId", code);
                    data.putString("id", ids);
                    data.putInt("type", types);
                    msg.setData(data);
                    msg.what = 555555;
                    handler.sendMessage(msg);
                }

                // Each branch builds a new Message, since a Message cannot be sent again once it
                // has been queued.
                if (type == 6) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("room", name);
                    data.putInt("roomId", code);
                    data.putString("id", ids);
                    data.putInt("type", types);
                    msg.setData(data);
                    msg.what = 666666;
                    handler.sendMessage(msg);
                }
            }
        });

    }


}
