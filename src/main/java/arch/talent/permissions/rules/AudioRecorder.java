/*
 * Captures 8 kHz mono 16-bit PCM from the microphone on a background thread and writes the raw
 * samples to a file, which stop() measures. Calls go start(path) then stop(). The AudioRecord is
 * built once in the constructor and released in stop, so one instance records once. The volatile
 * recording flag is the only signal between the caller and the worker thread. hasRecordedData
 * reports whether any bytes reached the file.
 */
package arch.talent.permissions.rules;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records microphone audio into a temporary file; the file is deleted on stop and only its length is kept.
 */
public class AudioRecorder {

    /**
     * The caller's thread writes this flag and recordTask's loop polls it; volatile makes the
     * change to false visible to the worker.
     */
    private volatile boolean recording = false;

    public File outputFile;

    private DataOutputStream	output;
    private Thread				recordThread;

    private int bufferSize;
    private AudioRecord recorder;

    /**
     * Set only in stop(), so it stays 0 and hasRecordedData stays false until a recording is
     * stopped.
     */
    private long fileLength;

    /**
     * Runs on recordThread: raises its priority for audio, starts capture, then copies each
     * successful read into output until recording becomes false.
     */
    Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                byte[] buffer = new byte[bufferSize];
                recorder.startRecording();
                while (recording) {
                    if (recorder != null) {
                        int bufferReadResult = recorder.read(buffer, 0, bufferSize);
                        // Invalid-operation and bad-value results skip the chunk and retry, a
                        // zero-byte read or a generic error ends the thread, and positive byte
                        // counts are written.
                        switch (bufferReadResult) {
                            case AudioRecord.ERROR_INVALID_OPERATION:
                            case AudioRecord.ERROR_BAD_VALUE:
                                continue;

                            case 0:
                            case AudioRecord.ERROR:
                                return;

                            default:
                                output.write(buffer, 0, bufferReadResult);
                                continue;

                        }
                    }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public AudioRecorder() {
        // getMinBufferSize gives the smallest buffer for these settings; the AudioRecord gets
        // twice that, and each read asks for one minimum-sized chunk.
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
    }

    public boolean hasRecordedData() {
        return fileLength > 0;
    }

    /**
     * Clears the flag first so the loop exits at its next check, then interrupts the thread if it
     * is still alive; it does not wait for the thread, and the finally block clears recordThread
     * in every path.
     */
    private void stopRecordingThread() {
        try {
            recording = false;
            if (recordThread != null) {
                if (recordThread.getState() != Thread.State.TERMINATED) {
                    try {
                        recordThread.interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                        recordThread = null;
                    }
                }
            }
            recordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recordThread = null;
        }
    }

    private void startRecordingThread() {
        recording = true;
        // A new thread is created only when none exists.
        if (recordThread == null) {
            recordThread = new Thread(recordTask);
            recordThread.start();
        }
    }

    /**
     * Removes any existing file at path and creates an empty one, then opens it in append mode.
     */
    private void prepareOutput(String path) throws IOException {
        outputFile = new File(path);
        deleteOutput();

        outputFile.createNewFile();

        output = new DataOutputStream(new FileOutputStream(outputFile, true));
    }

    public void start(String path) throws IOException, InterruptedException {
        prepareOutput(path);
        startRecordingThread();
    }

    public void stop() throws IOException, InterruptedException {
        // Keeps capture running for 250 ms before the flag is cleared.
        Thread.sleep(250);

        stopRecordingThread();
        if (recorder != null) {
            // stop() is called only on an initialized recorder, and release follows either way.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            if (recorder != null) {
                recorder.release();
            }
        }

        if (output != null) {
            output.flush();
            output.close();
        }

        // The length is read after flush and close so all written bytes count, then the file is
        // deleted.
        fileLength = outputFile.length();

        deleteOutput();
    }

    private void deleteOutput() {
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

}
