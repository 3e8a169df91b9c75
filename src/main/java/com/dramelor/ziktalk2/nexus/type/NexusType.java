/*
 * Each constant's url is fixed when the enum loads, after passing through server.
 */
package com.dramelor.ziktalk2.nexus.type;

/**
 * The app's servers. ADDRESS serves the /api/v0 endpoints and the pages the web views load.
 */
public enum NexusType {
    ADDRESS("https://api.backend.example");

    private final String url;

    NexusType(String url) {
        // The property is read once here, so setting it after the enum class has loaded does not
        // change ADDRESS.
        this.url = server(url);
    }

    public String getUrl() {
        return url;
    }

    /**
     * When the system property ziktalk2.server is set (e.g. http://127.0.0.1:8123), it replaces
     * the scheme, host and port of the url; otherwise the url is returned unchanged.
     */
    public static String server(String url) {
        String server = System.getProperty("ziktalk2.server");
        return server == null ? url : server + url.replaceFirst("^[a-z]+://[^/]*", "");
    }
}
