/*
 * Dropdown popup built from the title_popup layout, whose list shows TextIconItem entries as
 * single-line white labels with an optional left icon. addItem collects entries and marks the
 * adapter dirty. showAt rebinds the adapter only when it is dirty, then places the popup just
 * below the anchor, near the screen's right edge. Tapping a row dismisses the popup first, then
 * passes the item and its index to the listener set through setItemListener.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;

public class PopupMenu extends PopupWindow {
	
    /**
     * Gap in pixels between the popup's right edge and the screen's right edge.
     */
    final protected int arrowMargin = 10;
    
    private Rect anchorRect = new Rect();
    private Context context;
    
    private ArrayList<TextIconItem> menuItems;

    private OnItemSelectedListener itemListener;

    private boolean adapterDirty;
    private ListView listView;
    
    private int screenWidth,screenHeight;
    
    /**
     * Reused buffer for getLocationOnScreen, which fills it with x and then y.
     */
    private final int anchorLocation[] = new int[2];
    private int gravity = Gravity.NO_GRAVITY;
    
    public PopupMenu(Context context,int width,int height) {
    	menuItems = new ArrayList<TextIconItem>();
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        
        // Screen size is read once, at construction; showAt uses only the width.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
       setWidth(width);
      setHeight(height);
        
        // A non-null background lets outside touches dismiss a PopupWindow on older Android
        // versions.
        setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
        setContentView(view);
        setAnimationStyle(R.style.AnimHead);
        
        // The click listener is bound once here; later adapter rebinds keep it.
        bindItemClick();
	}
    private void bindItemClick() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before calling back, so the listener can open another window without
                // the popup still on screen.
                dismiss();
                if (itemListener != null) {
                    itemListener.onItemSelected(menuItems.get(position), position);
                }
            }

        });
    }
    
    private void bindAdapter() {
        // Cleared before binding, so showAt rebuilds only after a later addItem.
        adapterDirty = false;
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Inflates a row only when no recycled view is offered.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_item_pop, parent, false);
                }

                TextView tv = (TextView) ViewFinder.findView(view, R.id.txt_title);
                // Styling is applied again on every call, so recycled rows always look the same.
                tv.setTextColor(context.getResources().getColor(android.R.color.white));
                tv.setTextSize(16f);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setSingleLine(true);

                TextIconItem data = menuItems.get(position);
                tv.setText(data.text);
                if (data.icon != null) {
                    tv.setCompoundDrawablePadding(20);
                    tv.setCompoundDrawablesWithIntrinsicBounds(data.icon, null, null, null);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return menuItems.get(position);
            }

            @Override
            public int getCount() {
                return menuItems.size();
            }

        });

    }
    
    /**
     * Null items are ignored and leave the dirty flag unchanged.
     */
    public void addItem(TextIconItem item) {
        if (item != null) {
            menuItems.add(item);
            adapterDirty = true;
        }
    }
    
    public void showAt(View view) {
        // Anchor bounds in screen coordinates; only the bottom edge is used for placement.
        view.getLocationOnScreen(anchorLocation);
        anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0]
                + view.getWidth(), anchorLocation[1] + view.getHeight());
        // Items added while the popup is showing appear only on the next showAt.
        if (adapterDirty) bindAdapter();
            // With NO_GRAVITY, x is the left edge and y is the anchor's bottom. Example: on a
            // screen 1080 wide with a popup 400 wide, x = 1080 - 10 - 400 = 670.
            showAtLocation(view,gravity, screenWidth - arrowMargin - getWidth() ,anchorRect.bottom);
      
        
    }
    
    public void setItemListener(OnItemSelectedListener listener) {
        this.itemListener = listener;
    }
    
    public interface OnItemSelectedListener {
        public void onItemSelected(TextIconItem data, int index);
    }

}
