/*
 * Pairs a result listener with an optional class to parse into. The one-argument constructor
 * leaves that class null.
 */
package com.cydavel.core.http.listener;

/**
 * 回调与解析类型的包装
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener) {
        this(listener, null);
    }

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }
}
