// Stand-in for an Ably channel: a publish calls each subscriber of that event name, on every
// client's channel of this name, on the publisher's thread, as the real client calls them off the
// main thread.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    final List<Channel> peers; // every client's channel of this name, this one among them
    private final Map<String, List<MessageListener>> listeners = new ConcurrentHashMap<>();

    Channel(List<Channel> peers) {
        this.peers = peers;
        peers.add(this);
    }

    public void subscribe(String event, MessageListener listener) throws AblyException {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unsubscribe() {
        listeners.clear();
    }

    public void publish(String event, Object data) throws AblyException {
        for (Channel peer : peers) {
            for (MessageListener listener : peer.listeners.getOrDefault(event, List.of())) {
                listener.onMessage(new Message(event, data));
            }
        }
    }

    public interface MessageListener {
        void onMessage(Message message);
    }
}
