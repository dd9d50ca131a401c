/*
 * Holds the client's connection settings as plain mutable fields read and written through getters
 * and setters. Nothing is checked on the way in, so a null server URL or null credentials are
 * stored and returned as given.
 */
package com.mitator.fresh.model.sync.client.config;

public class ClientConfig {

    private String serverUrl;

    private String appAuth;
    /**
     * 连接超时配置，默认 4s
     */
    private int connectTimeOutInSeconds = 4;


    private String username;
    private String password;


    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getAppAuth() {
        return appAuth;
    }

    public void setAppAuth(String appAuth) {
        this.appAuth = appAuth;
    }

    public int getConnectTimeOutInSeconds() {
        return connectTimeOutInSeconds;
    }

    /**
     * Takes any int, including zero or a negative value; the default stays in place only until
     * this setter is called.
     */
    public void setConnectTimeOutInSeconds(int connectTimeOutInSeconds) {
        this.connectTimeOutInSeconds = connectTimeOutInSeconds;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
