package com.garmelin.ssm.opengl;

/**
 * Live Viewerм—җм„ң к°Ғ channelмқҳ мқёлҚұмҠӨмҷҖ channel ToastлҘј м¶ңл Ҙн•ҳкё° мң„н•ң class
 */
public class StreamInfo {
    /**
     * Fields are package-private and set only through the constructor.
     */
    int index = 0;
    String channel = "";

    public StreamInfo(int index, String channel) {
        this.index = index;
        this.channel = channel;
    }
}
