/*
 * Single-method callback, onDismiss, handing one boolean flag to the listener.
 */
package com.cydavel.personal.listener;

public interface OnUseCarDialogListener {
    void onDismiss(boolean isCancel);
}
