/*
 * Holds shared recording constants, broadcast action names and a few mutable static values used
 * across the audio code.
 */
package kr.dravevel.moleskinenote.audio;

import android.media.AudioFormat;

public class AudioSetting {

    public static final int CUSTOM_FREQ_SOAP = 1;

    /**
     * 11025 Hz matches the sample rate AudioConverter writes into WAV headers.
     */
    public static final int FREQUENCY = 11025;
    public static final int CHANNEL_CONTIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /**
     * 16-bit mono matches the bits per sample and channel count in AudioConverter's header.
     */
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public static final int OUT_FREQUENCY = 11025;

    public static final String AUDIO_STATUS = "AUDIO_STATUS";
    public static final String AUDIO_AMP_STATUS = "amplitude";

    /*  BroadCast Receiver Filter */
    public static String AUDIO_ACTION = "kr.dravevel.moleskinenote.broadcast.action.audio";
    /**
     * Action names for broadcast intents about audio state and failed recording.
     */
    public static String AUDIO_ACTION_RECORD_FAIL = "kr.dravevel.moleskinenote.broadcast.action.record_fail";

    /*  Data Field of BroadCast Receiver */
    public static String AUDIO_AMP = "kr.dravevel.moleskinenote.broadcast.amplitude";

    /**
     * Public static and mutable, so every reader in the process sees the last value written.
     */
    public static float dx, dy;
    public static float dotscale;

}
