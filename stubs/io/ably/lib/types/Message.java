// Stand-in for an Ably message: its event name and its data.
package io.ably.lib.types;

public class Message {
    public String name;
    public Object data;

    public Message(String name, Object data) {
        this.name = name;
        this.data = data;
    }
}
