/*
 * Receives each line that the HTTP logging interceptor produces.
 */
package com.mitator.scale.sync.data.client.engine;

public interface LogCallbackListener {

    void onHttpLogCallback(String msg);

}
