// Stand-in for the NodeMedia player (not served, a player): it plays nothing, but keeps its view,
// settings and url, and whether it is started, stopped or released.
package cn.nodemedia;

import android.content.Context;

public class NodePlayer {
    public NodePlayerView playerView;
    public NodePlayerDelegate delegate;
    public boolean hwEnable, started, released;
    public int bufferTime, maxBufferTime;
    public String inputUrl;

    public NodePlayer(Context context) {
    }

    public void setPlayerView(NodePlayerView playerView) {
        this.playerView = playerView;
    }

    public void setNodePlayerDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setHWEnable(boolean hwEnable) {
        this.hwEnable = hwEnable;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setMaxBufferTime(int maxBufferTime) {
        this.maxBufferTime = maxBufferTime;
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        released = true;
    }
}
