/*
 * Feeds audio to Robolectric's microphone (ShadowAudioRecord) in place of a device's: the PCM is
 * read once, at the pace a 16 kHz microphone gives it, then the microphone gives silence.
 */
package enginestub;

import java.nio.ByteBuffer;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone {
    private static final int BYTES_PER_MS = 32;

    private Microphone() {
    }

    /** @param pcm 16-bit mono samples at 16 kHz */
    public static void feed(final byte[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int position;

            @Override
            public synchronized int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                int count = Math.min(Math.min(sizeInBytes, buffer.remaining()), pcm.length - position);
                buffer.put(pcm, position, count);
                position += count;
                try {
                    Thread.sleep(count / BYTES_PER_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }
}
