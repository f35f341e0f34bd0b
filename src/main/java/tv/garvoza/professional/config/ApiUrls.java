package tv.garvoza.professional.config;

/**
 * Server addresses. Both come from system properties and default to this machine.
 */
public class ApiUrls {
    /**
     * Base of every API url, ending in "/"; the system property api.base.url overrides it.
     */
    public static final String defaultBaseUrl = withSlash(System.getProperty("api.base.url", "http://127.0.0.1:8086/"));

    /**
     * Chat (IM) server as host:port; the system property chat.server overrides it.
     */
    public static final String chatServer = System.getProperty("chat.server", "127.0.0.1:9443");

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
