/*
 * Posted with a delay by MqttManager.connect when no network is available; calls connect again.
 */
package com.mitator.scale.sync.product.mqtt;

/**
 * 异步重连任务
 */
class ReconnectTask implements Runnable {
    final MqttManager manager;
    
    ReconnectTask(MqttManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.connect();
    }
}
