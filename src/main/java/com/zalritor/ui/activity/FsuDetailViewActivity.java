/*
 * Shows the detail screen for one FSU as up to three tabs in a FragmentTabHost: a FsuListFragment
 * list first, then two alarm-count chart fragments. The launching Intent supplies Id, type,
 * fsuFlag and LscName. fsuFlag 1 limits the screen to the first tab and shows the add button that
 * opens AddFsuDialog. Three parallel public stacks hold earlier (type, fsuId, lscName) triples
 * above a sentinel whose type is -1, and the back key and back button pop one triple and then
 * either finish or clear and reload the list fragment. Public getters and setters let other
 * classes read the current ids and read or store the chart counts.
 */
package com.zalritor.ui.activity;

import app.activity.BaseActivity;
import app.energy.AlarmCountFragment;
import app.energy.FsuListFragment;
import app.energy.AlarmCountFragment2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.AddFsuDialog;
import com.zalritor.ui.utils.PopupMenu;
import com.zalritor.ui.utils.TextIconItem;

import java.util.Stack;

@SuppressWarnings("unchecked")
public class FsuDetailViewActivity extends BaseActivity implements
        View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * Fragment class for each tab index. Index i pairs with tabIcons[i] and m_tabTitleText[i], so
     * the three arrays must keep the same length and order, since initViews walks them with one
     * index.
     */
    @SuppressWarnings("rawtypes")
    private Class mFragmentArray[] = {FsuListFragment.class,
            AlarmCountFragment.class, AlarmCountFragment2.class};
    private int tabIcons[] = {R.drawable.tab_rt, R.drawable.tab_af,
            R.drawable.tab_eq};
    ImageView tabIcon;
    private FragmentTabHost m_tabHost;
    private LayoutInflater m_inflater;
    /**
     * String resources used both as tab labels and, through getString, as tab tags. Every lookup
     * of the list fragment uses the tag of index 0, so that entry must stay the FsuListFragment
     * tab.
     */
    private final int m_tabTitleText[] = {R.string.area_info,
            R.string.alarm_count,R.string.fsu_online_state};
    /**
     * Current FSU, type and LSC name. They start from the Intent and are replaced by each pop from
     * the three stacks.
     */
    public String fsuId;
    public int type;
    public String lscName;
    public TextView titleText;
    private PopupMenu popupMenu;
    private RelativeLayout backLayout;
    private TextView addPicView;
    public int fsuFlag;
    public AddFsuDialog addFsuDialog;

    /**
     * Counts that FsuListFragment stores from each load for the two chart tabs: the alarms of
     * levels 1 to 4 (AlarmCountFragment), and the FSUs offline (online state 0), online (1), long
     * offline (2) and of unknown state (negative) (AlarmCountFragment2).
     */
    private int level1AlarmCount = 0;
    private int level2AlarmCount = 0;
    private int level3AlarmCount = 0;
    private int level4AlarmCount = 0;
    private int onlineState0Count = 0;
    private int onlineState1Count = 0;
    private int onlineState2Count = 0;
    private int negativeOnlineStateCount = 0;
    /**
     * Parallel stacks that must keep the same depth, since every pop takes one entry from each.
     * initViews pushes a sentinel with type -1 at the bottom, so popping it ends the activity.
     */
    public Stack<String> fsuIdStack = new Stack<String>();
    public Stack<Integer> typeStack = new Stack<Integer>();
    public Stack<String> lscNameStack = new Stack<String>();

    private PopupMenu.OnItemSelectedListener popupListener = new PopupMenu.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TextIconItem item, int position) {

        }
    };

    /**
     * Created while the activity is constructed, so messages run on the main thread. Message code
     * 123456 brings the first tab forward and clears and reloads its fragment, and other codes are
     * ignored. The handler is passed to AddFsuDialog when the add button is clicked.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 123456) {
                // Selecting tab 0 first brings the list into view before it is cleared and
                // reloaded.
                m_tabHost.setCurrentTabByTag(getString(m_tabTitleText[0]));
                FsuListFragment frag = (FsuListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(m_tabTitleText[0]));
                frag.clearData();
                frag.loadFsuList();
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews because every findViewById there reads from it.
        this.setContentView(R.layout.fsudetailview_activity);
        initPopupMenu();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back pops one triple from the stacks. When the popped type is negative (the sentinel
        // from initViews) the activity finishes; otherwise the list fragment is cleared and
        // reloaded after the fields take the popped values. For example, with stack [(-1,"",""),
        // (2,"A","L")] the first back restores type 2 and reloads, and the second finishes. The
        // event returns false and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Empty only after the sentinel was popped, which already finished the activity.
            if (typeStack.isEmpty()) {
                return false;
            }
            type = typeStack.pop();
            fsuId = fsuIdStack.pop();
            lscName = lscNameStack.pop();
            if (type < 0) {
                this.finish();
            } else {
                m_tabHost.setCurrentTabByTag(getString(m_tabTitleText[0]));
                FsuListFragment frag = (FsuListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(m_tabTitleText[0]));
                frag.clearData();
                frag.loadFsuList();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * 初始化弹出菜单
     */
    private void initPopupMenu() {
        // Built once in onCreate, before initViews. Both items report to popupListener, and the
        // menu is shown from onClick for devicedetaadd_message.
        popupMenu = new PopupMenu(this, -2, -2);
        popupMenu.setItemListener(popupListener);
        popupMenu.addItem(new TextIconItem(this, R.string.repair,
                R.drawable.menu_tip_invite));
        popupMenu.addItem(new TextIconItem(this, R.string.menu_scan,
                R.drawable.menu_tip_scan));

    }

    /**
     * 功能：初始化控件
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // Pushed before the Intent is read, so the bottom entry is the sentinel and not the
        // launching FSU; the first back finishes unless more entries were pushed.
        typeStack.push(-1);
        fsuIdStack.push("");
        lscNameStack.push("");
        Intent intent = getIntent();
        fsuId = intent.getStringExtra("Id");
        // getExtras() must be non-null here; a missing type or fsuFlag key reads as 0.
        type = intent.getExtras().getInt("type");
        fsuFlag = intent.getExtras().getInt("fsuFlag");
        Log.d("FsuDetail", "m_fsuFlag = " + fsuFlag);
        lscName = intent.getStringExtra("LscName");
        backLayout = (RelativeLayout) findViewById(R.id.devicedeta_back);
        addPicView = (TextView) findViewById(R.id.add_pic);
        // fsuFlag 1 shows the add button and wires its click; any other value hides it.
        if (fsuFlag == 1) {
            addPicView.setVisibility(View.VISIBLE);
            addPicView.setOnClickListener(this);
        } else {
            addPicView.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.devicedateid);
        m_inflater = LayoutInflater.from(this);
        m_tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        m_tabHost.setup(this, getSupportFragmentManager(), R.id.devicerealtabcontent);
        // fsuFlag 为 1 时只显示第一个标签
        int count = mFragmentArray.length;
        if (fsuFlag == 1) {
            count = 1;
        }
        for (int i = 0; i < count; i++) {
            // Each tag comes from the same title string, so tab i is found again by
            // getString(m_tabTitleText[i]).
            TabHost.TabSpec spec = m_tabHost.newTabSpec(getString(m_tabTitleText[i]))
                    .setIndicator(createTabView(i));
            m_tabHost.addTab(spec, mFragmentArray[i], null);
            m_tabHost.setOnTabChangedListener(this);
        }
        m_tabHost.setCurrentTabByTag(getString(m_tabTitleText[0]));
    }

    /**
     * 功能:创建标签视图
     */

    private View createTabView(int i) {
        // Inflated without a parent; the tab host places the view. tabIcon keeps only the icon of
        // the last tab made.
        View view = m_inflater.inflate(R.layout.tabitem_view, null);
        tabIcon = (ImageView) view.findViewById(R.id.imageview);
        tabIcon.setImageResource(tabIcons[i]);
        TextView text = (TextView) view.findViewById(R.id.mytextview);
        text.setText(m_tabTitleText[i]);
        return view;
    }

    @Override
    public void onTabChanged(String arg0) {
        // The title changes only when the tag equals one of these four strings; any other tag
        // leaves the current title as it is.
        if (arg0.equals(getString(R.string.devicedeta))) {
            titleText.setText(R.string.devicedeta);
        } else if (arg0.equals(getString(R.string.Sensor))) {
            titleText.setText(R.string.Sensor);
        } else if (arg0.equals(getString(R.string.allalarm))) {
            titleText.setText(R.string.allalarm);
        } else if (arg0.equals(getString(R.string.Control))) {
            titleText.setText(R.string.Control);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            //点击后退按钮
            case R.id.devicedeta_back:
                // Same pop-and-reload steps as the back key in onKeyDown.
                if (typeStack.isEmpty()) {
                    break;
                }
                type = typeStack.pop();
                fsuId = fsuIdStack.pop();
                lscName = lscNameStack.pop();
                if (type < 0) {
                    this.finish();
                } else {
                    m_tabHost.setCurrentTabByTag(getString(m_tabTitleText[0]));
                    FsuListFragment frag = (FsuListFragment) getSupportFragmentManager()
                            .findFragmentByTag(getString(m_tabTitleText[0]));
                    frag.clearData();
                    frag.loadFsuList();
                }
                break;
            case R.id.devicedetaadd_message:
                popupMenu.showAt(arg0.findViewById(R.id.devicedetaadd_message));
                break;
            // Opens AddFsuDialog with the current lscName and fsuId, the activity handler, an
            // empty string and the mode "add".
            case R.id.add_pic:
                //弹出添加图片对话框
                addFsuDialog = new AddFsuDialog(FsuDetailViewActivity.this, handler, lscName, fsuId, "", "add");
                addFsuDialog.show();

                break;
            default:
                break;
        }
    }

    public String getFsuId() {
        return fsuId;
    }

    public String getLscName() {
        return lscName;
    }

    public int getLevel1AlarmCount() {
        return level1AlarmCount;
    }

    public int getLevel2AlarmCount() {
        return level2AlarmCount;
    }

    public int getLevel3AlarmCount() {
        return level3AlarmCount;
    }

    public int getLevel4AlarmCount() {
        return level4AlarmCount;
    }

    public int getOnlineState0Count() {
        return onlineState0Count;
    }

    public int getOnlineState1Count() {
        return onlineState1Count;
    }

    public int getOnlineState2Count() {
        return onlineState2Count;
    }

    public int getNegativeOnlineStateCount() {
        return negativeOnlineStateCount;
    }

    public int getType() {
        return type;
    }

    /**
     * Each setter overwrites the stored count. Nothing here resets the counts between loads, so a
     * value stays until it is set again.
     */
    public void setLevel1AlarmCount(int level1AlarmCount) {
        this.level1AlarmCount = level1AlarmCount;
    }

    public void setLevel2AlarmCount(int level2AlarmCount) {
        this.level2AlarmCount = level2AlarmCount;
    }

    public void setLevel3AlarmCount(int level3AlarmCount) {
        this.level3AlarmCount = level3AlarmCount;
    }

    public void setLevel4AlarmCount(int level4AlarmCount) {
        this.level4AlarmCount = level4AlarmCount;
    }

    public void setOnlineState0Count(int onlineState0Count) {
        this.onlineState0Count = onlineState0Count;
    }

    public void setOnlineState1Count(int onlineState1Count) {
        this.onlineState1Count = onlineState1Count;
    }

    public void setOnlineState2Count(int onlineState2Count) {
        this.onlineState2Count = onlineState2Count;
    }

    public void setNegativeOnlineStateCount(int negativeOnlineStateCount) {
        this.negativeOnlineStateCount = negativeOnlineStateCount;
    }
}
