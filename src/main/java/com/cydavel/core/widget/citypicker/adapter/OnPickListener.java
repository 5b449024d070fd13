package com.cydavel.core.widget.citypicker.adapter;

import com.cydavel.core.widget.citypicker.model.City;

/**
 * 城市选择结果
 */
public interface OnPickListener {
    /**
     * 选中了城市
     *
     * @param position 城市在当前列表中的位置
     * @param data     选中的城市
     */
    void onPick(int position, City data);

    /**
     * 没有定位城市时，用户点了"重新定位"
     */
    void onLocate();

    /**
     * 没有选择就关闭了
     */
    void onCancel();
}
