package network;

import com.lanrirex.idma.app.App;

/**
 * Settings of the log upload: the access token that signs it and the address it goes to.
 * Both are system properties (idma.logAccessToken, idma.logUploadUrl); without them the upload
 * goes to the API server's log path.
 */
public final class ApiConfig {

    public static final String UPLOAD_PATH = "log-center/api/log/upload";

    private static final String DEFAULT_ACCESS_TOKEN = "idma-log-access-token";

    private ApiConfig() {
    }

    public static String getAccessToken() {
        return System.getProperty("idma.logAccessToken", DEFAULT_ACCESS_TOKEN);
    }

    public static String getUploadUrl() {
        return System.getProperty("idma.logUploadUrl", App.Companion.getApiBaseUrl() + UPLOAD_PATH);
    }
}
