/*
 * A serializable holder of temporary OSS credentials; Lombok's @Data supplies the accessors, and
 * the nested Credentials holds the key id, the secret and the security token.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Temporary OSS credentials.
 */
@Data
public class AssumeRoleResponseVM implements Serializable {
    private Credentials credentials;

    @Data
    public static class Credentials implements Serializable {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
    }
}
