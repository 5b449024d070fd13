/*
 * Shows the picker as a dialog with a search box, a list and a cancel button. setup stores the
 * options before show. onCreateView builds the list and fills it through fillRows, which the
 * search box reruns on every edit. Each list entry is a Row in mRows rendered by the inner
 * adapter. A click goes to onRowClick, which either asks the caller to relocate or dismisses the
 * dialog and reports the city. Both the cancel button and a system cancel end in
 * OnPickListener.onCancel.
 */
package com.cydavel.core.widget.citypicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavel.core.R;
import com.cydavel.core.widget.citypicker.adapter.OnPickListener;
import com.cydavel.core.widget.citypicker.model.City;
import com.cydavel.core.widget.citypicker.model.HotCity;
import com.cydavel.core.widget.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CityPicker} 显示的全屏对话框
 */
public class CityPickerDialogFragment extends DialogFragment {

    /**
     * 列表的一行：可带分组标题；city 为 null 表示"定位失败，点击重新定位"
     */
    private static final class Row {
        /**
         * The header text shown above this row, or null for none. It is set only on the first row
         * of each group.
         */
        final String section;
        final City city;

        Row(String section, City city) {
            this.section = section;
            this.city = city;
        }
    }

    private int mAnimStyle;
    private LocatedCity mLocatedCity;
    private List<HotCity> mHotCities;
    private OnPickListener mOnPickListener;

    private final List<Row> mRows = new ArrayList<>();
    private CityAdapter mAdapter;
    private TextView mEmptyView;

    /**
     * Must run before show, because these fields are not saved to the instance state.
     */
    void setup(int animStyle, LocatedCity locatedCity, List<HotCity> hotCities, OnPickListener listener) {
        mAnimStyle = animStyle;
        mLocatedCity = locatedCity;
        mHotCities = hotCities;
        mOnPickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it takes effect.
        setStyle(STYLE_NORMAL, R.style.core_CityPickerDialog);
        if (savedInstanceState != null) {
            // 重建后监听已丢失，直接关闭
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_city_picker, container, false);
        EditText searchView = (EditText) view.findViewById(R.id.core_city_search);
        ListView listView = (ListView) view.findViewById(R.id.core_city_list);
        mEmptyView = (TextView) view.findViewById(R.id.core_city_empty);

        mAdapter = new CityAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onRowClick(position);
            }
        });
        view.findViewById(R.id.core_city_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger onCancel, so the listener is told here directly. The
                // system cancel path is handled in onCancel below.
                dismiss();
                if (mOnPickListener != null) {
                    mOnPickListener.onCancel();
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; clearing the box brings back the full grouped list.
                fillRows(s.toString());
            }
        });
        // The first fill uses an empty keyword, which builds the grouped list.
        fillRows("");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window is available only once the dialog exists; this stretches it to fill the
            // screen.
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 0 means no animation was chosen, so the theme's window animations stay.
            if (mAnimStyle != 0) {
                window.setWindowAnimations(mAnimStyle);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on a back press or a touch outside, not on dismiss.
        super.onCancel(dialog);
        if (mOnPickListener != null) {
            mOnPickListener.onCancel();
        }
    }

    private void fillRows(String keyword) {
        // Rows are rebuilt from scratch each time, and the positions reported to the listener
        // index this list.
        mRows.clear();
        // Search mode shows only the matches, with no headers and no located or hot rows.
        if (keyword.trim().length() > 0) {
            for (City city : CityData.search(keyword)) {
                mRows.add(new Row(null, city));
            }
        } else {
            // The located row is always added, even with a null city, in which case it becomes the
            // relocate row. This means the grouped list is never empty.
            mRows.add(new Row(getString(R.string.core_city_located), mLocatedCity));
            if (mHotCities != null) {
                for (int i = 0; i < mHotCities.size(); i++) {
                    // Only the first hot city gets a header. For example, two hot cities plus the
                    // twelve built-in ones give 15 rows, with headers at positions 0, 1 and 3.
                    mRows.add(new Row(i == 0 ? getString(R.string.core_city_hot) : null, mHotCities.get(i)));
                }
            }
            List<City> all = CityData.all();
            for (int i = 0; i < all.size(); i++) {
                mRows.add(new Row(i == 0 ? getString(R.string.core_city_all) : null, all.get(i)));
            }
        }
        // The empty label can only appear for a search with no matches.
        mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void onRowClick(int position) {
        Row row = mRows.get(position);
        // Only the located row can hold null, and only when no located city was given.
        if (row.city == null) {
            // 没有定位城市：请调用方重新定位
            if (mOnPickListener != null) {
                mOnPickListener.onLocate();
            }
            // Returns without dismissing, so the picker stays open after onLocate.
            return;
        }
        // dismiss comes before onPick, so the listener runs while the dialog is already closing.
        dismiss();
        if (mOnPickListener != null) {
            // position also counts the located and hot rows. In the example above, the first
            // built-in city is at 3; during a search, position is the index among the matches.
            mOnPickListener.onPick(position, row.city);
        }
    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Row getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new view is inflated only when no recycled view is offered.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_item_city, parent, false);
            }
            TextView sectionView = (TextView) view.findViewById(R.id.core_city_item_section);
            TextView nameView = (TextView) view.findViewById(R.id.core_city_item_name);
            Row row = getItem(position);
            // Visibility is set in both branches because a recycled view may still show the
            // previous row's header.
            if (row.section == null) {
                sectionView.setVisibility(View.GONE);
            } else {
                sectionView.setVisibility(View.VISIBLE);
                sectionView.setText(row.section);
            }
            // A null city shows the locate-failed text instead of a name.
            nameView.setText(row.city == null ? getString(R.string.core_city_locate_failed) : row.city.getName());
            return view;
        }
    }
}
