package com.mitator.saas.fresh.config;

import lombok.Data;

@Data
public class FreshSaasClientConfig {
    private String serverUrl;
    /**
     * "Basic " and the app's auth key.
     */
    private String appAuth;
    private int connectTimeOutInSeconds;
}
