package ru.yandex.speechkit;

/**
 * Информация об аудиоданных.
 */
public class SoundInfo {


    /**
     * Аудиокодеки.
     */
    public enum Codec {
        /**
         * Integer codes exposed through getCode and value. Keep them stable if values are added or
         * reordered.
         */
        NONE(0),
        OGG_VORBIS(1),
        OGG_SPEEX(2);

        private int code;

        private Codec(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        /**
         * Same result as getCode.
         */
        public int value() {
            return getCode();
        }
    }

    private Codec codec;
    private int sampleCount;
    private int channelCount;
    private int sampleRate;
    private int sampleSize;

    /**
     * Создает объект, отражающий информацию об аудиоданных.
     * @param codec аудиокодек
     * @param channelCount количество каналов
     * @param sampleRate частота квантования
     * @param sampleSize размер сэмпла
     * @param sampleCount количество сэмплов
     */
    public SoundInfo(Codec codec,
                     int channelCount,
                     int sampleRate,
                     int sampleSize,
                     int sampleCount) {
        // Values are stored unchecked. Note that the parameter order (channels, rate, size, count)
        // differs from the field order.
        this.codec = codec;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.sampleCount = sampleCount;
    }

    /**
     * Возвращает аудиокодек, который используют данные.
     * @return аудиокодек
     */
    public Codec getCodec() {
        return this.codec;
    }

    /**
     * Возвращает количество каналов.
     * @return количество каналов
     */
    public int getChannelCount() {
        return this.channelCount;
    }

    /**
     * Возвращает частоту квантования аудиоданных.
     */
    public int getSampleRate() {
        return this.sampleRate;
    }

    /**
     * Возвращает размер сэмпла.
     * @return размер сэмпла
     */
    public int getSampleSize() {
        return this.sampleSize;
    }

    /**
     * Возвращает количество сэмплов в аудиопотоке.
     * @return количество сэмплов
     */
    public int getSampleCount() {
        return this.sampleCount;
    }
}
