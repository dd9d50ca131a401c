package com.mitator.scale.sync.product;

import android.content.Context;

import com.mitator.scale.sync.product.listener.SFMqResetPasswordListener;
import com.mitator.scale.sync.product.listener.SFMqUpdateFeaturesListener;
import com.mitator.scale.sync.product.listener.SFMqUpdateVersionListener;

/**
 * A manager for version update and learning data update.
 */
public abstract class SFMqUpdateManager extends SFMqServiceManager {
    /**
     * Only subclasses construct this. The context goes straight to SFMqServiceManager, and the
     * implementation later reads it back as the inherited context field.
     */
    protected SFMqUpdateManager(Context context) {
        super(context);
    }
    
    /**
     * Register a listener to listen update version msg.
     */
    public abstract void setUpdateVersionListener(SFMqUpdateVersionListener l);
    /**
     * Register a listener to listen the features update msg.
     */
    public abstract void setUpdateFeaturesListener(SFMqUpdateFeaturesListener l);
    /**
     * Register a listener to listen the reset password msg.
     */
    public abstract void setResetPasswordListener(SFMqResetPasswordListener l);
}
