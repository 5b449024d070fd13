/* Stand-in for the OpenInstall SDK's AppData: the channel and the custom data (JSON text). */
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel == null ? "" : channel;
        this.data = data == null ? "" : data;
    }

    /** The channel code, "" when none. */
    public String getChannel() {
        return channel;
    }

    /** The custom data as JSON text, "" when none. */
    public String getData() {
        return data;
    }
}
