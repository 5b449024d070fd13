/*
 * Stand-in for the Tiny image compressor's CompressEngine: the source of a compression; asFile()
 * chooses a file as its output.
 */
package com.zxy.tiny.core;

public class CompressEngine {

    private final String mSourcePath;

    public CompressEngine(String sourcePath) {
        mSourcePath = sourcePath;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(mSourcePath);
    }
}
