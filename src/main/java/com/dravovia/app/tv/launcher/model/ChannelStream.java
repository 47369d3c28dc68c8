/*
 * Holds an integer id, a Stream and a Channel together in public fields that callers may reassign.
 */
package com.dravovia.app.tv.launcher.model;

public class ChannelStream {
    public int id;
    public Stream stream;
    public Channel channel;

    public ChannelStream(int id, Stream stream, Channel channel) {
        this.id = id;
        this.stream = stream;
        this.channel = channel;
    }
}
