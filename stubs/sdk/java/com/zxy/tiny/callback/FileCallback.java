/*
 * Stand-in for the Tiny image compressor's FileCallback: the result of a compression to a file,
 * delivered on the main thread.
 */
package com.zxy.tiny.callback;

public interface FileCallback {

    /**
     * @param isSuccess 是否压缩成功
     * @param outfile   压缩后的文件路径（失败为 null）
     * @param t         失败原因（成功为 null）
     */
    void callback(boolean isSuccess, String outfile, Throwable t);
}
