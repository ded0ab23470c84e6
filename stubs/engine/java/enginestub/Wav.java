/*
 * Part of the speech engine stand-in: reads and writes 16-bit mono PCM WAV files, the format that
 * espeak-ng writes and the examples read and write.
 */
package enginestub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Wav {
    /** 16-bit PCM samples, little-endian. */
    public final byte[] pcm;
    public final int sampleRate;

    public Wav(byte[] pcm, int sampleRate) {
        this.pcm = pcm;
        this.sampleRate = sampleRate;
    }

    public static Wav read(Path file) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.remaining() < 12 || bytes.getInt(0) != 0x46464952 || bytes.getInt(8) != 0x45564157) {
            throw new IOException(file + " is not a WAV file");
        }
        int sampleRate = 0;
        int position = 12;
        while (position + 8 <= bytes.limit()) {
            int id = bytes.getInt(position);
            int size = bytes.getInt(position + 4);
            int body = position + 8;
            if (id == 0x20746d66) { // "fmt "
                if (bytes.getShort(body) != 1 || bytes.getShort(body + 2) != 1 || bytes.getShort(body + 14) != 16) {
                    throw new IOException(file + " is not 16-bit mono PCM");
                }
                sampleRate = bytes.getInt(body + 4);
            } else if (id == 0x61746164) { // "data"
                // A streamed WAV may give a size past the end of the file.
                int length = Math.min(size < 0 ? Integer.MAX_VALUE : size, bytes.limit() - body);
                byte[] pcm = new byte[length & ~1];
                bytes.position(body);
                bytes.get(pcm);
                return new Wav(pcm, sampleRate);
            }
            position = body + size + (size & 1);
        }
        throw new IOException(file + " has no audio data");
    }

    public void write(Path file) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157);
        header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.putInt(0x61746164).putInt(pcm.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + pcm.length);
        out.write(header.array());
        out.write(pcm);
        Files.write(file, out.toByteArray());
    }

    public int sampleCount() {
        return pcm.length / 2;
    }
}
