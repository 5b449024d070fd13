/*
 * Runs a bottom dialog where the user picks a loading area and an unloading area, each as
 * province, city and district, using JSON read from assets after layout. State lives in selects,
 * which has one three-slot row per side, and in currentSide. The selected tab gives the level:
 * showLevel fills the shared list from that side's earlier picks, and a row tap goes through
 * onItemClick. onItemClick writes the slot, clears the lower slots, and moves to the next tab or
 * to the other side. Confirm calls the listener only once both rows are full, and it passes item
 * names.
 */
package com.cydavel.personal.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 线路地区选择器：先选装货地、再选卸货地，每一边按省、市、区县三个 tab 选择，
 * 数据与 AddressPickerView 相同（assets/address.json）。
 * 省份列表第一项"全国"（市、区县也记为"全国"），市与区县列表第一项"不限"
 * （选市"不限"时区县也为"不限"）。一边选完自动切到另一边，两边都选完后点确定回调。
 */
public class AreaPickerView extends Dialog implements View.OnClickListener {

    /**
     * For a side that chose nationwide, callers receive this string for all three levels.
     */
    public static final String ALL_COUNTRY = "全国";
    /**
     * This name is passed for an open city or district. When the city is open, the district is
     * open too.
     */
    public static final String UNLIMITED = "不限";

    /**
     * Index into selects and possible value of currentSide.
     */
    private static final int SIDE_SEND = 0;// 装货地
    private static final int SIDE_RECEIVE = 1;// 卸货地

    private Context mContext;
    private RecyclerView custom_area_picker_rv;
    private TabLayout custom_area_picker_tab;
    private TextView custom_area_picker_send, custom_area_picker_receive;

    /**
     * Stays null until initData runs; while it is null, showLevel shows an empty list.
     */
    private AddressBean addressLoadingBean;
    /**
     * Backing list for the adapter. showLevel refills it in place, and onBindViewHolder reads it
     * by position.
     */
    private final List<AddressBean.ItemBean> mLoadingRvData = new ArrayList<>();
    private AreaAdapter mLoadingAdapter;

    private int defaultSelectedColor = Color.parseColor("#7D3DFF");
    private int defaultUnSelectedColor = Color.parseColor("#262626");

    /**
     * Tab titles used for a level with no pick yet on the current side.
     */
    private String defaultProvince = "省份";
    private String defaultCity = "城市";
    private String defaultDistrict = "区县";

    // 两边各自的选择：[边][0省 1市 2区县]
    private final AddressBean.ItemBean[][] selects = new AddressBean.ItemBean[2][3];
    /**
     * The row of selects that the tabs, the list and row taps act on.
     */
    private int currentSide = SIDE_SEND;

    /**
     * Sentinel items are compared by identity (==), not by name, so a real entry with the same
     * name is never treated as one.
     */
    private final AddressBean.ItemBean allCountry = specialItem("all", ALL_COUNTRY);
    private final AddressBean.ItemBean unlimited = specialItem("unlimited", UNLIMITED);

    private OnAddressPickerSureListener onAddressPickerSureListener;

    /**
     * tab 切换时按层级刷新列表
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The position is 0, 1 or 2, matching the slot index in selects.
            showLevel(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    public AreaPickerView(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_area_picker_view);

        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.PickerAnim);
        }
        // Back presses and outside touches do not close it; within this class, only the close and
        // confirm taps call dismiss().
        setCancelable(false);
        findViewById(R.id.custom_area_picker_close).setOnClickListener(this);
        findViewById(R.id.custom_area_picker_sure).setOnClickListener(this);
        custom_area_picker_send = (TextView) findViewById(R.id.custom_area_picker_send);
        custom_area_picker_receive = (TextView) findViewById(R.id.custom_area_picker_receive);
        custom_area_picker_send.setOnClickListener(this);
        custom_area_picker_receive.setOnClickListener(this);

        custom_area_picker_tab = (TabLayout) findViewById(R.id.custom_area_picker_tab);
        custom_area_picker_tab.setTabIndicatorFullWidth(false);
        // Exactly three tabs are added. Their positions are the levels used by showLevel,
        // onItemClick and the adapter.
        custom_area_picker_tab.addTab(custom_area_picker_tab.newTab().setText(defaultProvince));
        custom_area_picker_tab.addTab(custom_area_picker_tab.newTab().setText(defaultCity));
        custom_area_picker_tab.addTab(custom_area_picker_tab.newTab().setText(defaultDistrict));
        // TabLayout automatically selects the first tab as it is added. Attaching the listener
        // afterwards keeps that selection from calling showLevel before the adapter exists.
        custom_area_picker_tab.addOnTabSelectedListener(tabSelectedListener);

        custom_area_picker_rv = (RecyclerView) findViewById(R.id.custom_area_picker_rv);
        custom_area_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        mLoadingAdapter = new AreaAdapter();
        custom_area_picker_rv.setAdapter(mLoadingAdapter);

        showSideTexts();
        // 对话框显示后再解析地址数据
        custom_area_picker_rv.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * Reads assets/address.json line by line into one string, parses it into AddressBean with
     * Gson, then shows the level of the selected tab. Dropping line breaks is harmless between
     * JSON tokens. If reading fails, the stack trace is printed and whatever text was read is
     * still parsed.
     */
    private void initData() {
        StringBuilder jsonStr = new StringBuilder();
        try {
            BufferedReader addressReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("address.json"), "UTF-8"));
            String line;
            while ((line = addressReader.readLine()) != null) {
                jsonStr.append(line);
            }
            addressReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addressLoadingBean = new Gson().fromJson(jsonStr.toString(), AddressBean.class);
        // Uses the tab selected now rather than assuming level 0.
        showLevel(custom_area_picker_tab.getSelectedTabPosition());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.custom_area_picker_close) {
            dismiss();
        } else if (id == R.id.custom_area_picker_sure) {
            // The loading side is checked first, so when both sides are incomplete it is the one
            // shown. Each failed check switches to that side's province tab and keeps the dialog
            // open.
            if (!isComplete(SIDE_SEND)) {
                ToastUtil.showToast(mContext, "请选择装货地");
                switchSide(SIDE_SEND);
                return;
            }
            if (!isComplete(SIDE_RECEIVE)) {
                ToastUtil.showToast(mContext, "请选择卸货地");
                switchSide(SIDE_RECEIVE);
                return;
            }
            if (onAddressPickerSureListener != null) {
                AddressBean.ItemBean[] send = selects[SIDE_SEND];
                AddressBean.ItemBean[] receive = selects[SIDE_RECEIVE];
                // Passes names only, in the order province, city, district, loading side first. A
                // nationwide side gives ALL_COUNTRY three times; an open city gives UNLIMITED for
                // both city and district.
                onAddressPickerSureListener.onSureClick(send[0].getN(), send[1].getN(), send[2].getN(),
                        receive[0].getN(), receive[1].getN(), receive[2].getN());
            }
            // Dismisses even when no listener is set.
            dismiss();
        } else if (id == R.id.custom_area_picker_send) {
            switchSide(SIDE_SEND);
        } else if (id == R.id.custom_area_picker_receive) {
            switchSide(SIDE_RECEIVE);
        }
    }

    /**
     * 切换正在选择的一边，从省份开始
     */
    private void switchSide(int side) {
        currentSide = side;
        showSideTexts();
        showTabTexts();
        // select() on the tab that is already selected only fires onTabReselected, which does
        // nothing, so level 0 is refreshed directly. Otherwise, selecting tab 0 reaches showLevel
        // through the listener.
        if (custom_area_picker_tab.getSelectedTabPosition() == 0) {
            showLevel(0);
        } else {
            custom_area_picker_tab.getTabAt(0).select();
        }
    }

    /**
     * 按层级填充列表：0 省（全国 + 各省），1 市（不限 + 该省的市），2 区县（不限 + 该市的区县）
     */
    private void showLevel(int level) {
        // The list is cleared and notified even when data is missing or a higher level is
        // unpicked; a blocked level shows empty, with a toast.
        mLoadingRvData.clear();
        AddressBean.ItemBean[] side = selects[currentSide];
        if (addressLoadingBean != null) {
            switch (level) {
                case 0:
                    mLoadingRvData.add(allCountry);
                    mLoadingRvData.addAll(addressLoadingBean.getProvince());
                    break;
                case 1:
                    if (side[0] == null) {
                        ToastUtil.showToast(getContext(), "请您先选择省份");
                    } else if (side[0] == allCountry) {
                        mLoadingRvData.add(allCountry);
                    } else {
                        mLoadingRvData.add(unlimited);
                        for (AddressBean.ItemBean bean : addressLoadingBean.getCity()) {
                            if (side[0].getI().equals(bean.getP())) {
                                mLoadingRvData.add(bean);
                            }
                        }
                    }
                    break;
                case 2:
                    if (side[0] == null || side[1] == null) {
                        ToastUtil.showToast(getContext(), "请您先选择省份与城市");
                    } else if (side[0] == allCountry) {
                        mLoadingRvData.add(allCountry);
                    } else if (side[1] == unlimited) {
                        mLoadingRvData.add(unlimited);
                    } else {
                        mLoadingRvData.add(unlimited);
                        for (AddressBean.ItemBean bean : addressLoadingBean.getDistrict()) {
                            if (side[1].getI().equals(bean.getP())) {
                                mLoadingRvData.add(bean);
                            }
                        }
                        // 没有区县的城市以城市本身作为区县
                        if (mLoadingRvData.size() == 1) {
                            // Size 1 means only the unlimited entry was added. A city with no
                            // districts then lists [unlimited, that city].
                            mLoadingRvData.add(side[1]);
                        }
                    }
                    break;
            }
        }
        mLoadingAdapter.notifyDataSetChanged();
        // Scrolls to the side's pick for this level. indexOf returns -1 when there is no pick or
        // it is not listed, and that becomes position 0.
        int selected = mLoadingRvData.indexOf(side[level]);
        custom_area_picker_rv.scrollToPosition(Math.max(selected, 0));
    }

    /**
     * 点击列表项
     */
    private void onItemClick(int level, AddressBean.ItemBean item) {
        AddressBean.ItemBean[] side = selects[currentSide];
        switch (level) {
            case 0:
                // Picking a province clears city and district. The exception is nationwide, which
                // fills all three slots and completes the side at once.
                side[0] = item;
                if (item == allCountry) {
                    side[1] = allCountry;
                    side[2] = allCountry;
                } else {
                    side[1] = null;
                    side[2] = null;
                }
                break;
            case 1:
                side[1] = item;
                // An open or nationwide city also fills the district, which completes the side. A
                // real city clears the district.
                side[2] = item == unlimited || item == allCountry ? item : null;
                break;
            default:
                side[2] = item;
                break;
        }
        showSideTexts();
        showTabTexts();
        // When this side is done, the other side opens if it still needs picks. If both are done,
        // the list is only redrawn to move the highlight. A district can only be tapped once
        // province and city are set, so the next-tab branch is never reached from level 2.
        if (isComplete(currentSide)) {
            int otherSide = currentSide == SIDE_SEND ? SIDE_RECEIVE : SIDE_SEND;
            if (!isComplete(otherSide)) {
                // 一边选完，接着选另一边
                switchSide(otherSide);
            } else {
                mLoadingAdapter.notifyDataSetChanged();
            }
        } else {
            // 进入下一级
            custom_area_picker_tab.getTabAt(level + 1).select();
        }
    }

    /**
     * Sentinels count as picks; a side is complete once all three slots are non-null.
     */
    private boolean isComplete(int side) {
        return selects[side][0] != null && selects[side][1] != null && selects[side][2] != null;
    }

    /**
     * tab 标题显示当前一边已选的名称
     */
    private void showTabTexts() {
        AddressBean.ItemBean[] side = selects[currentSide];
        custom_area_picker_tab.getTabAt(0).setText(side[0] == null ? defaultProvince : side[0].getN());
        custom_area_picker_tab.getTabAt(1).setText(side[1] == null ? defaultCity : side[1].getN());
        custom_area_picker_tab.getTabAt(2).setText(side[2] == null ? defaultDistrict : side[2].getN());
    }

    /**
     * 装货地、卸货地两项：显示已选地区，正在选择的一边高亮
     */
    private void showSideTexts() {
        custom_area_picker_send.setText("装货地：" + sideText(SIDE_SEND));
        custom_area_picker_receive.setText("卸货地：" + sideText(SIDE_RECEIVE));
        custom_area_picker_send.setTextColor(currentSide == SIDE_SEND ? defaultSelectedColor : defaultUnSelectedColor);
        custom_area_picker_receive.setTextColor(currentSide == SIDE_RECEIVE ? defaultSelectedColor : defaultUnSelectedColor);
    }

    /**
     * Returns a prompt when no province is picked, and ALL_COUNTRY for nationwide. Otherwise it
     * joins province, city and district with spaces, leaving out the district after an open city,
     * so the text reads "province UNLIMITED".
     */
    private String sideText(int sideIndex) {
        AddressBean.ItemBean[] side = selects[sideIndex];
        if (side[0] == null) {
            return "请选择";
        }
        if (side[0] == allCountry) {
            return ALL_COUNTRY;
        }
        StringBuilder text = new StringBuilder(side[0].getN());
        if (side[1] != null) {
            text.append(" ").append(side[1].getN());
            if (side[2] != null && side[1] != unlimited) {
                text.append(" ").append(side[2].getN());
            }
        }
        return text.toString();
    }

    /**
     * Sets an empty parent id; the rest of the class compares these items by identity, not by
     * their values.
     */
    private static AddressBean.ItemBean specialItem(String id, String name) {
        AddressBean.ItemBean bean = new AddressBean.ItemBean();
        bean.setI(id);
        bean.setN(name);
        bean.setP("");
        return bean;
    }

    /**
     * The listener is read only when confirm succeeds, so it must be set before then.
     */
    public void setOnAddressPickerSure(OnAddressPickerSureListener sure) {
        this.onAddressPickerSureListener = sure;
    }

    public interface OnAddressPickerSureListener {
        void onSureClick(String sendProvince, String sendCity, String sendRegion,
                         String receiveProvince, String receiveCity, String receiveRegion);
    }

    /**
     * Binds rows of mLoadingRvData. The level is read from the selected tab at bind time and
     * captured in each row's click listener.
     */
    class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_area_picker_text, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row reports the level that was showing when it was bound. showLevel notifies
            // the adapter after every tab change, which rebinds the rows.
            final int level = custom_area_picker_tab.getSelectedTabPosition();
            final AddressBean.ItemBean item = mLoadingRvData.get(position);
            holder.mTitle.setText(item.getN());
            // level >= 0 guards against getSelectedTabPosition returning -1 when no tab is
            // selected. The highlight matches by identity with the side's pick.
            boolean selected = level >= 0 && item == selects[currentSide][level];
            holder.mTitle.setTextColor(selected ? defaultSelectedColor : defaultUnSelectedColor);
            holder.mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(level, item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLoadingRvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.item_area_picker_title);
            }
        }
    }
}
