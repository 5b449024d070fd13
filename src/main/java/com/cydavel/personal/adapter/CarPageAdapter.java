/*
 * Feeds a ViewPager with one page per car category from a JSON array; the tab title is the
 * category's "carTypeClassify". Each page shows the category image and the length, load and volume
 * of the first entry in "carTypeModelList". It also shows a LabelsView with one label per entry,
 * and the labels start selected from each entry's isSelect flag. On each label tap, the adapter
 * rewrites the selection based on whether the first and last selected names contain 冷. It then
 * applies the new selection to the labels and reports it to the optional OnCarPageAdapterListener
 * with the page index.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.personal.R;
import com.cydavel.personal.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CarPageAdapter extends PagerAdapter {
    private static final String TAG = "CarPageAdapter";
    private JSONArray datas;
    private Context context;
    /**
     * Optional callback; when it is null, selection changes are applied to the labels but reported
     * nowhere.
     */
    private OnCarPageAdapterListener onCarPageAdapterListener;

    public CarPageAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Replaces the categories. Because getItemPosition returns POSITION_NONE, the ViewPager
     * rebuilds every page instead of keeping stale views.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * POSITION_NONE marks each existing page as gone whenever notifyDataSetChanged runs, forcing
     * instantiateItem to run again with the new data.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * instantiateItem returns the page view itself as the key, so matching a view to its key is a
     * plain identity check.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        JSONObject item = datas.getJSONObject(position);
        JSONArray itemdatas = item.getJSONArray("carTypeModelList");
        // The page is inflated without a parent and added to the container at the end. destroyItem
        // removes this same view later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_use_car_choose, null);
        RoundImageView item_car_select_car_pic = (RoundImageView) view.findViewById(R.id.item_car_select_car_pic);
        TextView item_car_select_car_length = (TextView) view.findViewById(R.id.item_car_select_car_length);
        TextView item_car_select_car_ton = (TextView) view.findViewById(R.id.item_car_select_car_ton);
        TextView item_car_select_car_square = (TextView) view.findViewById(R.id.item_car_select_car_square);
        final LabelsView item_car_select_labels = (LabelsView) view.findViewById(R.id.item_car_select_labels);
        Picasso.with(context).load(item.getString("imageUrl")).into(item_car_select_car_pic);
        // The three figures come from the first car type only, so carTypeModelList needs at least
        // one entry.
        item_car_select_car_length.setText("长度：" + itemdatas.getJSONObject(0).getString("carTypeLong") + "米");
        item_car_select_car_ton.setText("载重：" + itemdatas.getJSONObject(0).getString("carTypeMaxTon") + "吨");
        item_car_select_car_square.setText("载方：" + itemdatas.getJSONObject(0).getString("carTypeMaxCube") + "方");
        ArrayList<String> label = new ArrayList<>();
        // The three named types keep their full names. Every other name has each occurrence of the
        // category's carTypeClassify text removed, so labels under a tab only show what differs
        // from the tab title.
        for (int j = 0; j < itemdatas.size(); j++) {
            String str = itemdatas.getJSONObject(j).getString("carTypeName");
            String str_replace = item.getString("carTypeClassify");
            if (str.equals("中面包车") || str.equals("小面包车") || str.equals("派业专车")) {
                label.add(str);
            } else {
                label.add(str.replace(str_replace, ""));
            }
        }
        item_car_select_labels.setLabels(label);
        // Label positions match itemdatas indices because both loops walk the list in the same
        // order. That is why the isSelect indices can be handed straight to setSelects.
        List<Integer> isSelect = new ArrayList<>();
        for (int i = 0; i < itemdatas.size(); i++) {
            if (itemdatas.getJSONObject(i).getBoolean("isSelect")) {
                isSelect.add(i);
            }
        }
        item_car_select_labels.setSelects(isSelect);
        item_car_select_labels.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int labelPosition) {
                // selects holds label indices, which are also itemdatas indices, after LabelsView
                // has applied the tap.
                List<Integer> selects = item_car_select_labels.getSelectLabels();
                List<Integer> xSelects = new ArrayList<>();
                Log.e("----", "数据处理前:" + selects.size());
                // With more than three selected, the rule depends on the first and last entries.
                // If both contain 冷, or neither does, entries 2 to 4 are kept. If they differ,
                // only entry 4 is kept. Example: selects [0,2,5,7] with no 冷 in any name gives
                // [2,5,7]. If only name 7 contains 冷, the result is [7].
                if (selects.size() > 3) {
                    Log.e("----", "选择超过限制 开始处理...");
                    String str = itemdatas.getJSONObject(selects.get(0)).getString("carTypeName");
                    if (str.indexOf("冷") == -1) {
                        str = itemdatas.getJSONObject(selects.get(selects.size() - 1)).getString("carTypeName");
                        if (str.indexOf("冷") == -1) {
                            xSelects.add(selects.get(1));
                            xSelects.add(selects.get(2));
                            xSelects.add(selects.get(3));
                        } else {
                            xSelects.add(selects.get(3));
                        }
                    } else {
                        str = itemdatas.getJSONObject(selects.get(selects.size() - 1)).getString("carTypeName");
                        if (str.indexOf("冷") == -1) {
                            xSelects.add(selects.get(3));
                        } else {
                            xSelects.add(selects.get(1));
                            xSelects.add(selects.get(2));
                            xSelects.add(selects.get(3));
                        }
                    }
                } else {
                    // With three or fewer selected, the whole selection is kept when the first and
                    // last entries are in the same group. Otherwise only the last one is kept.
                    // Example: [1,4] where only name 4 contains 冷 gives [4].
                    Log.e("----", "选择未超过限制 判断当前选择的类型是否一致（普通/冷藏）...");
                    String str = itemdatas.getJSONObject(selects.get(0)).getString("carTypeName");
                    if (str.indexOf("冷") == -1) {
                        str = itemdatas.getJSONObject(selects.get(selects.size() - 1)).getString("carTypeName");
                        if (str.indexOf("冷") == -1) {
                            for (int i = 0; i < selects.size(); i++) {
                                xSelects.add(selects.get(i));
                            }
                        } else {
                            xSelects.add(selects.get(selects.size() - 1));
                        }
                    } else {
                        str = itemdatas.getJSONObject(selects.get(selects.size() - 1)).getString("carTypeName");
                        if (str.indexOf("冷") == -1) {
                            xSelects.add(selects.get(selects.size() - 1));
                        } else {
                            for (int i = 0; i < selects.size(); i++) {
                                xSelects.add(selects.get(i));
                            }
                        }
                    }
                }
                // The selection is cleared before the computed one is set, so LabelsView's own
                // toggle result is fully replaced.
                item_car_select_labels.clearAllSelect();
                item_car_select_labels.setSelects(xSelects);
                Log.e("----", "数据处理完成:" + item_car_select_labels.getSelectLabels().size());
                if (onCarPageAdapterListener != null) {
                    // The type argument is always an empty string. The position is the page index
                    // captured when the page was built.
                    onCarPageAdapterListener.selectCarType("", position, xSelects);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added, since that view is also the page key.
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject item = datas.getJSONObject(position);
        return item.getString("carTypeClassify");
    }

    /**
     * Receives the page index and the label indices left selected after each tap.
     */
    public interface OnCarPageAdapterListener{
        void selectCarType(String type,int position,List<Integer> selectCarPosition);
    }

    public void setOnCarPageAdapterListener(OnCarPageAdapterListener onCarPageAdapterListener){
        this.onCarPageAdapterListener = onCarPageAdapterListener;
    }
}
