/*
 * Shows a bottom-docked dialog for choosing a province, city and district from a bundled JSON
 * asset. onCreate builds three tabs and one RecyclerView, and initData parses the asset and shows
 * the provinces. The tab listener refills the one shared list, mLoadingRvData, for the selected
 * level, filtering cities or districts by the chosen parent's id. The adapter highlights the
 * current choice; on a tap it stores the choice, resets the deeper levels and selects the next
 * tab, which in turn reloads the list. The sure button reports the names and the district item's
 * coordinates only when all three levels are chosen.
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

public class AddressPickerView extends Dialog implements View.OnClickListener {

    private Context mContext;
    // 自定义地址选择器
    private RecyclerView custom_address_picker_rv;
    private TabLayout custom_address_picker_tab;
    /**
     * Parsed once in initData and only read afterwards. Every tab switch filters the shared row
     * list afresh from these three lists.
     */
    private AddressBean addressLoadingBean;
    // 声明数据集合
    private List<AddressBean.ItemBean> mLoadingRvData;

    // 声明适配器
    private AddressAdapter mLoadingAdapter;
    // 定义不同状态的颜色
    private int defaultSelectedColor = Color.parseColor("#FF5000");
    private int defaultUnSelectedColor = Color.parseColor("#262626");

    // 定义默认的Tab标签
    private String defaultProvince = "省份";
    private String defaultCity = "城市";
    private String defaultDistrict = "区县";

    // 三种状态的记录
    private int mSelectProvicePosition = 0;
    /**
     * These per-level row indexes let a reopened tab scroll back to its last choice. Tapping a
     * higher level resets the lower ones to 0.
     */
    private int mSelectCityPosition = 0;
    private int mSelectDistrictPosition = 0;

    // tab的选择项目
    private AddressBean.ItemBean mSelectProvice, mSelectCity, mSelectDistrict;
    private OnAddressPickerListener onAddressPickerListener;

    /**
     * tab被选择Listener
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The list is cleared first, so a level whose parent is not chosen shows an empty list
            // beside the toast.
            mLoadingRvData.clear();

            switch (tab.getPosition()) {
                case 0://选择的省tab
                    // Provinces need no filtering, so the whole list is shown.
                    mLoadingRvData.addAll(addressLoadingBean.getProvince());
                    mLoadingAdapter.notifyDataSetChanged();
                    custom_address_picker_rv.smoothScrollToPosition(mSelectProvicePosition);
                    break;
                case 1:
                    if (mSelectProvice != null) {
                        for (AddressBean.ItemBean bean : addressLoadingBean.getCity()) {
                            // Scans every city each time this tab opens. A city belongs to the
                            // chosen province when its p equals that province's i.
                            if (bean.getP().equals(mSelectProvice.getI())) {
                                mLoadingRvData.add(bean);
                            }
                        }
                    } else {
                        ToastUtil.showToast(getContext(), "请您先选择省份");
                    }

                    mLoadingAdapter.notifyDataSetChanged();
                    custom_address_picker_rv.smoothScrollToPosition(mSelectCityPosition);
                    break;
                case 2:
                    if (mSelectProvice != null && mSelectCity != null) {
                        //遍历集合。
                        for (AddressBean.ItemBean bean : addressLoadingBean.getDistrict()) {
                            if (bean.getP().equals(mSelectCity.getI())) {
                                mLoadingRvData.add(bean);
                            }
                        }
                        // For example, a city with no district entries gets itself as the only
                        // row. Tapping it sets mSelectDistrict to the city, so the sure button
                        // then reports the city's name and coordinates as the district.
                        if (mLoadingRvData.size() <= 0) {
                            // 当所选的城市没有县的时候，把所选的城市添加到集合中。
                            mLoadingRvData.add(mSelectCity);
                        }
                    } else {
                        ToastUtil.showToast(getContext(), "请您先选择省份与城市");
                    }
                    mLoadingAdapter.notifyDataSetChanged();
                    // Scrolling only moves the view; the highlight comes from onBindViewHolder
                    // comparing ids.
                    custom_address_picker_rv.smoothScrollToPosition(mSelectDistrictPosition);

                    break;
            }
        }

        // Reselecting the open tab does nothing, so tapping it does not refresh the list.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    /**
     * 实例化对象
     *
     * @param context
     */
    public AddressPickerView(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_address_picker_view);

        Window window = this.getWindow();
        // Docks the dialog to the bottom edge at full screen width and uses the picker animation.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        // 点击周边不能取消对话框
        setCancelable(false);
        // 寻找控件ID
        findViewById(R.id.custom_address_picker_close).setOnClickListener(this);
        findViewById(R.id.custom_address_picker_sure).setOnClickListener(this);
        findViewById(R.id.custom_address_picker_search).setOnClickListener(this);

        // 实例化数据请求集合
        mLoadingRvData = new ArrayList<>();
        // 初始化tab控件
        custom_address_picker_tab = (TabLayout) findViewById(R.id.custom_address_picker_tab);
        custom_address_picker_tab.setTabIndicatorFullWidth(false);
        // 添加3个tab
        custom_address_picker_tab.addTab(custom_address_picker_tab.newTab().setText(defaultProvince));
        custom_address_picker_tab.addTab(custom_address_picker_tab.newTab().setText(defaultCity));
        custom_address_picker_tab.addTab(custom_address_picker_tab.newTab().setText(defaultDistrict));

        // 绑定Tab切换的监听事件
        custom_address_picker_tab.addOnTabSelectedListener(tabSelectedListener);

        // The tab listener is attached after the tabs are added, so the first tab's initial
        // selection does not reach it. The province list is loaded by initData instead.
        custom_address_picker_rv = (RecyclerView) findViewById(R.id.custom_address_picker_rv);
        custom_address_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        mLoadingAdapter = new AddressAdapter();
        custom_address_picker_rv.setAdapter(mLoadingAdapter);

        // Posting defers reading and parsing the asset until after onCreate returns; the work
        // still runs on the UI thread.
        custom_address_picker_rv.post(new Runnable() {
            @Override
            public void run() {
                // 加载本地地址数据
                initData();
            }
        });
    }

    /**
     * Reads address.json line by line into one string. Dropping line breaks does not change the
     * parsed JSON. A read error is only logged, and parsing then sees whatever text was read
     * before the error.
     */
    private void initData() {
        StringBuilder jsonStr = new StringBuilder();
        BufferedReader addressReader = null;
        try {
            addressReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("address.json")));
            String line;
            while ((line = addressReader.readLine()) != null) {
                jsonStr.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (addressReader != null) {
                try {
                    addressReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The null check leaves the list untouched when parsing produces no bean.
        addressLoadingBean = new Gson().fromJson(jsonStr.toString(), AddressBean.class);
        if (addressLoadingBean != null) {
            mLoadingRvData.clear();
            mLoadingRvData.addAll(addressLoadingBean.getProvince());
            mLoadingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_address_picker_close:
                dismiss();
                break;
            case R.id.custom_address_picker_sure:
                // Completing requires all three levels. Otherwise a toast is shown, and the early
                // return keeps the dialog open.
                if (mSelectProvice != null && mSelectCity != null && mSelectDistrict != null) {
                    if (onAddressPickerListener != null) {
                        // With no listener set, a complete selection just closes the dialog.
                        onAddressPickerListener.onSureClick(mSelectProvice.getN(), mSelectCity.getN(), mSelectDistrict.getN(), mSelectDistrict.getCenter_lat(), mSelectDistrict.getCenter_lng());
                    }
                } else {
                    ToastUtil.showToast(mContext, "请选择完整");
                    return;
                }
                dismiss();
                break;
            // Search hands off to the listener and closes the picker whether or not a listener is
            // set.
            case R.id.custom_address_picker_search:
                if (onAddressPickerListener != null) {
                    onAddressPickerListener.onSearch();
                }
                dismiss();
                break;
        }
    }

    public void setOnAddressPickerSure(OnAddressPickerListener sure) {
        this.onAddressPickerListener = sure;
    }

    /**
     * Receives the two results that close the picker: a completed choice, passed as the names plus
     * the district item's center coordinates as stored strings, or a request to search instead.
     */
    public interface OnAddressPickerListener {
        void onSureClick(String sProvince, String sCity, String sDistrict, String center_lat, String center_lng);

        void onSearch();
    }

    // 完成兼容适配器的编写
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_text, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The tab is read at bind time and captured, so the tap handler acts on the level that
            // was showing when the row was bound.
            final int position1 = custom_address_picker_tab.getSelectedTabPosition();
            holder.mTitle.setText(mLoadingRvData.get(position).getN());
            // The color is reset before the checks because recycled holders may still carry the
            // highlight from an earlier row.
            holder.mTitle.setTextColor(defaultUnSelectedColor);
            switch (position1) {
                case 0:
                    if (mLoadingRvData.get(position) != null && mSelectProvice != null) {
                        // Rows are matched to the selection by id, not by position, so the
                        // highlight follows the item wherever it sits in the filtered list.
                        if (mLoadingRvData.get(position).getI().equals(mSelectProvice.getI())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
                case 1:
                    if (mLoadingRvData.get(position) != null && mSelectCity != null) {
                        if (mLoadingRvData.get(position).getI().equals(mSelectCity.getI())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }

                    break;
                case 2:
                    if (mLoadingRvData.get(position) != null && mSelectDistrict != null) {
                        if (mLoadingRvData.get(position).getI().equals(mSelectDistrict.getI())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }

                    break;
            }


            holder.mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position1) {
                        case 0:
                            mSelectProvice = mLoadingRvData.get(position);//选择的省
                            // A new province invalidates the deeper choices, so they are cleared,
                            // their scroll positions reset and their tabs relabeled with
                            // placeholders.
                            mSelectCity = null;//选择的城市清空
                            mSelectDistrict = null;//选择的区县清空
                            mSelectCityPosition = 0;//选择的城市记录置空
                            mSelectDistrictPosition = 0;//选择的区县记录
                            // 数值设置给tab
                            custom_address_picker_tab.getTabAt(1).setText(defaultCity);
                            custom_address_picker_tab.getTabAt(2).setText(defaultDistrict);
                            // The select call that follows fires the tab listener at once, which
                            // reloads the list with this province's cities. The city position was
                            // zeroed beforehand, so that list scrolls to the top.
                            custom_address_picker_tab.getTabAt(0).setText(mSelectProvice.getN());
                            // 将直接切换到第二个Tab
                            custom_address_picker_tab.getTabAt(1).select();
                            mSelectProvicePosition = position;//选择的省记录

                            break;
                        case 1:
                            mSelectCity = mLoadingRvData.get(position);
                            mSelectDistrict = null;
                            mSelectDistrictPosition = 0;
                            custom_address_picker_tab.getTabAt(2).setText(defaultDistrict);
                            custom_address_picker_tab.getTabAt(1).setText(mSelectCity.getN());
                            // As with provinces, selecting tab 2 reloads the list with this city's
                            // districts, scrolled to the top because the district position was
                            // just zeroed.
                            custom_address_picker_tab.getTabAt(2).select();
                            mSelectCityPosition = position;
                            break;
                        case 2:
                            mSelectDistrict = mLoadingRvData.get(position);
                            custom_address_picker_tab.getTabAt(2).setText(mSelectDistrict.getN());
                            // The last level opens no further tab, so the list is refreshed here
                            // to move the highlight to the new district.
                            mLoadingAdapter.notifyDataSetChanged();
                            mSelectDistrictPosition = position;
                            break;
                    }
                }
            });


        }


        @Override
        public int getItemCount() {
            // The row count follows whatever level was last loaded into the shared list.
            return mLoadingRvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.itemTvTitle);
            }
        }
    }


}
