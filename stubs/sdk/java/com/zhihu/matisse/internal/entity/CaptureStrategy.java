/*
 * Stand-in for the Matisse image picker's CaptureStrategy: where camera captures would be stored
 * (public or private storage) and the FileProvider authority that shares them.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
