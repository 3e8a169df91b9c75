// Stand-in for OpenTok's Session (a video-call service's SDK): sessions with the same id in one process connect, publish, subscribe and signal to each other.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Callbacks arrive on the main looper, as the SDK delivers them. */
public class Session {
    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError error);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean audioActive);
        void onStreamHasVideoChanged(Session session, Stream stream, boolean videoActive);
        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);
        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {
        private final Context context;
        private final String sessionId;

        /**
         * The apiKey is ignored here; OpenTok needs it to reach its servers.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        public Session build() { return new Session(context, sessionId); }
    }

    /** Connected sessions by session id. */
    private static final Map<String, List<Session>> rooms = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    final Context context;
    private final String sessionId;
    private final Connection connection = new Connection();
    private final List<Stream> streams = new ArrayList<>();
    private SessionListener sessionListener;
    private StreamPropertiesListener streamPropertiesListener;
    private SignalListener signalListener;
    private boolean connected;

    Session(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener l) { sessionListener = l; }
    public void setStreamPropertiesListener(StreamPropertiesListener l) { streamPropertiesListener = l; }
    public void setSignalListener(SignalListener l) { signalListener = l; }
    public String getSessionId() { return sessionId; }
    public Connection getConnection() { return connected ? connection : null; }

    static void post(Runnable r) { main.post(r); }

    private List<Session> others() {
        synchronized (Session.class) {
            List<Session> l = new ArrayList<>(rooms.getOrDefault(sessionId, new ArrayList<>()));
            l.remove(this);
            return l;
        }
    }

    /**
     * The token is ignored and never checked, and sessions meet in an in-process room keyed by id,
     * unlike OpenTok, which checks the token with its servers and reports a bad one through
     * onError.
     */
    public void connect(String token) {
        if (connected) return;
        List<Session> others = others();
        synchronized (Session.class) {
            rooms.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(this);
        }
        connected = true;
        post(() -> { if (sessionListener != null) sessionListener.onConnected(this); });
        for (Session o : others) for (Stream s : o.streams) post(() -> { if (sessionListener != null) sessionListener.onStreamReceived(this, s); });
    }

    public void disconnect() {
        if (!connected) return;
        List<Session> others = others();
        synchronized (Session.class) {
            rooms.get(sessionId).remove(this);
        }
        connected = false;
        for (Stream s : streams) {
            for (Session o : others) post(() -> { if (o.sessionListener != null) o.sessionListener.onStreamDropped(o, s); });
            PublisherKit p = s.publisher;
            post(() -> { if (p.listener != null) p.listener.onStreamDestroyed(p, s); });
            p.stream = null;
        }
        streams.clear();
        post(() -> { if (sessionListener != null) sessionListener.onDisconnected(this); });
    }

    public void publish(PublisherKit publisher) {
        if (!connected) {
            post(() -> { if (publisher.listener != null) publisher.listener.onError(publisher,
                    new OpentokError(OpentokError.Domain.PublisherErrorDomain, OpentokError.ErrorCode.SessionDisconnected)); });
            return;
        }
        Stream s = new Stream(connection, publisher);
        publisher.stream = s;
        publisher.session = this;
        streams.add(s);
        post(() -> { if (publisher.listener != null) publisher.listener.onStreamCreated(publisher, s); });
        for (Session o : others()) post(() -> { if (o.sessionListener != null) o.sessionListener.onStreamReceived(o, s); });
    }

    /**
     * Only reports onConnected or onError, with no media and no tie to the session's streams,
     * unlike OpenTok, which starts receiving the stream.
     */
    public void subscribe(SubscriberKit subscriber) {
        if (subscriber == null) return;
        post(() -> {
            if (subscriber.listener == null) return;
            if (connected && subscriber.stream != null) subscriber.listener.onConnected(subscriber);
            else subscriber.listener.onError(subscriber, new OpentokError(OpentokError.Domain.SubscriberErrorDomain, OpentokError.ErrorCode.SessionDisconnected));
        });
    }

    /** To the session holding that connection, or to every session (the sender too) when it is null. */
    public void sendSignal(String type, String data, Connection to) {
        if (!connected) {
            post(() -> { if (sessionListener != null) sessionListener.onError(this,
                    new OpentokError(OpentokError.Domain.SessionErrorDomain, OpentokError.ErrorCode.SessionDisconnected)); });
            return;
        }
        List<Session> all = others();
        all.add(this);
        for (Session o : all)
            if (to == null || to == o.connection)
                post(() -> { if (o.signalListener != null) o.signalListener.onSignalReceived(o, type, data, connection); });
    }

    /** A published stream turned its audio or video on or off: every session in the room hears of it. */
    void streamChanged(Stream s, boolean audio, boolean on) {
        List<Session> all = others();
        all.add(this);
        for (Session o : all) post(() -> {
            StreamPropertiesListener l = o.streamPropertiesListener;
            if (l == null) return;
            if (audio) l.onStreamHasAudioChanged(o, s, on);
            else l.onStreamHasVideoChanged(o, s, on);
        });
    }
}
