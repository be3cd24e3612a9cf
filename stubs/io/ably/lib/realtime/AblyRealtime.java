// Stand-in for the Ably realtime client (the realtime service can't be had here): each client has
// its own channels, and a publish on a channel reaches the subscribers of every client's channel
// of that name in the process. Closing a client ends its subscriptions.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AblyRealtime {
    private static final Map<String, List<Channel>> CHANNELS = new ConcurrentHashMap<>();

    public final Channels channels = new Channels();

    public AblyRealtime(String key) throws AblyException {
    }

    public void close() {
        for (Channel channel : channels.own.values()) {
            channel.unsubscribe();
            channel.peers.remove(channel);
        }
        channels.own.clear();
    }

    public static class Channels {
        private final Map<String, Channel> own = new ConcurrentHashMap<>();

        public Channel get(String name) {
            return own.computeIfAbsent(name, n -> new Channel(CHANNELS.computeIfAbsent(n, p -> new CopyOnWriteArrayList<>())));
        }
    }
}
