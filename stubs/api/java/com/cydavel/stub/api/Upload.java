/* Part of the API stand-in (the app's server replacement): one file part of a multipart request. */
package com.cydavel.stub.api;

public final class Upload {
    public final String field;
    public final String fileName;
    public final String contentType;
    public final byte[] bytes;

    public Upload(String field, String fileName, String contentType, byte[] bytes) {
        this.field = field;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
