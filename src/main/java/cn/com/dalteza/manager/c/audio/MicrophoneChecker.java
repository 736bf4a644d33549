/*
 * Probes whether the microphone can record: it opens a 44.1 kHz stereo 16-bit PCM recorder at the
 * minimum buffer size, tries to start it, and reads back its state. The recorder is released on
 * either outcome, and the method returns true only if recording actually started.
 */
package cn.com.dalteza.manager.c.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicrophoneChecker {

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;

    public static boolean isMicrophoneAvailable(Context context) {
        AudioRecord audioRecord;
        boolean isMicrophoneTurned = false;

        bufferSize = 0;
        // The minimum size from this call is kept in the static field, replacing any earlier
        // value.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

        try {
            // A failed start is logged rather than thrown, and the state check below decides the
            // result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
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
