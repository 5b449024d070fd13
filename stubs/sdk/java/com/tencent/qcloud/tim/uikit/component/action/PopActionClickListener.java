/* Stand-in for the Tencent IM UI kit's PopActionClickListener: a popup menu action was chosen. */
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
