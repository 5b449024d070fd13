/*
 * Single-method callback, onBottom, taking no arguments and returning nothing.
 */
package com.cydavel.personal.listener;

public interface OnBottomListener {
    void onBottom();
}
