// Stand-in for OpenTok's BaseVideoRenderer (a video-call service's SDK): draws no frames, keeps the style asked for.
package com.opentok.android;

import java.util.HashMap;
import java.util.Map;

public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    private final Map<String, String> styles = new HashMap<>();

    /**
     * Only stored here; OpenTok applies the style when it draws frames.
     */
    public void setStyle(String key, String value) { styles.put(key, value); }
}
