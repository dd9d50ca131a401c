package lf.eScale.ai_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiUpdateManager;

/**
 * Follows the engine's feature extraction after a model update (start, progress, error) and,
 * once it is finished, reloads the learned features.
 */
public class UpdateModelReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateModelReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: " + action);
        if ("com.mitator.action.FinishFeature".equals(action)) {
            int products = ((SFAiUpdateManager) SFAiFreshManager.getInstance(context)).loadFeatureData();
            Log.i(TAG, "onReceive: 学习数据已重新加载:" + products);
        }
    }
}
