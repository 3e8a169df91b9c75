// Stand-in for OpenTok's Stream (a video-call service's SDK): what one publisher sends into a session.
package com.opentok.android;

public class Stream {
    public enum StreamVideoType { StreamVideoTypeCamera, StreamVideoTypeScreen }

    private final Connection connection;
    final PublisherKit publisher;

    Stream(Connection connection, PublisherKit publisher) {
        this.connection = connection;
        this.publisher = publisher;
    }

    public Connection getConnection() { return connection; }
    public boolean hasAudio() { return publisher.publishAudio; }
    public boolean hasVideo() { return publisher.publishVideo; }
}
