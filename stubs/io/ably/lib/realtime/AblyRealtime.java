// Stand-in for the Ably realtime client (the realtime service can't be had here): every client in
// the process shares one set of channels by name, and a publish reaches their subscribers.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AblyRealtime {
    private static final Map<String, Channel> CHANNELS = new ConcurrentHashMap<>();

    public final Channels channels = new Channels();

    public AblyRealtime(String key) throws AblyException {
    }

    public static class Channels {
        public Channel get(String name) {
            return CHANNELS.computeIfAbsent(name, n -> new Channel());
        }
    }
}
