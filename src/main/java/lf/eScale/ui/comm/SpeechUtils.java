/*
 * Keeps one TextToSpeech engine behind a class-wide instance. getInstance builds it on the first
 * call; onDestroy stops and shuts it down and clears the instance, so the next getInstance creates
 * a new engine.
 */
package lf.eScale.ui.comm;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报：全局一个 TextToSpeech，各界面及定时线程共用。
 */
public class SpeechUtils {
    private static SpeechUtils instance;
    private TextToSpeech textToSpeech;

    private SpeechUtils(Context context) {
        // The application context keeps the engine from holding an Activity; setup finishes later
        // in onInit.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The Chinese locale is set only when the engine started successfully.
                    textToSpeech.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    public static synchronized SpeechUtils getInstance(Context context) {
        if (instance == null)
            instance = new SpeechUtils(context);
        return instance;
    }

    /**
     * 新的播报打断正在播报的内容。
     */
    public void speakText(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void onDestroy() {
        // Takes the same class lock as getInstance, so a new instance cannot be created partway
        // through teardown.
        synchronized (SpeechUtils.class) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            instance = null;
        }
    }
}
