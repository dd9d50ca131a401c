package com.mitator.fresh.data.collector.client.config;

import lombok.Data;

/**
 * Connection settings of the data collector.
 */
@Data
public class FreshDCClientConfig {
    private String serverUrl;
    /**
     * The app's auth key, sent after "Basic " for the token.
     */
    private String appAuth;
    /**
     * 连接超时配置，默认 4s
     */
    private int connectTimeOutInSeconds = 4;
    /**
     * The session name of the temporary OSS credentials.
     */
    private String sessionName;
}
