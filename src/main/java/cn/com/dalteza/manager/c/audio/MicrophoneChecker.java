package cn.com.dalteza.manager.c.audio;

import android.content.Context;
import android.media.AudioRecord;

public class MicrophoneChecker {

    public static int audioSource = 1;
    public static int sampleRate = 44100;
    public static int channelConfig = 12;
    public static int audioFormat = 2;
    public static int bufferSize = 0;

    /**
     * Opens a recorder, tries to start it, and reports whether it reached the recording state. The
     * recorder is always released.
     */
    public static boolean isMicrophoneAvailable(Context context) {
        AudioRecord audioRecord;
        boolean isMicrophoneTurned = false;

        // bufferSize is static and overwritten on every call.
        bufferSize = 0;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

        // startRecording throws IllegalStateException on a recorder that failed to initialize. The
        // state check below then reports false.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // 3 is AudioRecord.RECORDSTATE_RECORDING
        if (audioRecord.getRecordingState() != 3) {
            audioRecord.release();
            isMicrophoneTurned = false;
        } else  {
            audioRecord.stop();
            audioRecord.release();
            isMicrophoneTurned = true;
        }

        return isMicrophoneTurned;
    }

}
