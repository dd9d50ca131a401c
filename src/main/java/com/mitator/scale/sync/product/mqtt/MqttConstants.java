/*
 * Process-wide mutable topic names, token and license number, which MqttManager.prepareConstants
 * fills in before it creates the client.
 */
package com.mitator.scale.sync.product.mqtt;

public class MqttConstants {
    public static class Topics {
        public static String productTopic = "";
        public static String fileTopic = "";
        public static String storeTopic = "";
    }
    
    public static String token = "";
    public static String licenseNo = "";
}
