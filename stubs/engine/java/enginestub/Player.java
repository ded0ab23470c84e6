/*
 * Part of the speech engine stand-in: plays a synthesis through the library's own
 * SoundPlayerHelper, as the native engine does, and hears back its call_onPlayingDone and
 * call_onPlayerError.
 */
package enginestub;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Synthesis;

final class Player {
    interface Events {
        void playingDone();

        void playerError(Error error);
    }

    private final Events events;
    private final long handle;
    private final Object helper;

    private Player(Synthesis synthesis, Events events) {
        this.events = events;
        this.handle = Engine.register(this);
        this.helper = Engine.create("internal.SoundPlayerHelper",
                from(long.class, handle), from(int.class, synthesis.getAudio().getSoundInfo().getSampleRate()));
    }

    /** Sends the whole synthesis to the player and tells it that all sound has been sent. */
    static Player play(Synthesis synthesis, Events events) {
        Player player = new Player(synthesis, events);
        Engine.call(player.helper, "play", from(Synthesis.class, synthesis));
        Engine.call(player.helper, "setAllSoundSent");
        return player;
    }

    void cancel() {
        Engine.call(helper, "cancel");
        Engine.release(handle);
    }

    static void onPlayingDone(long handle) {
        Player player = Engine.get(handle);
        if (player != null) {
            Engine.call(player.helper, "release");
            Engine.release(handle);
            player.events.playingDone();
        }
    }

    static void onPlayerError(long handle, int code) {
        Player player = Engine.get(handle);
        if (player != null) {
            player.events.playerError(Error.fromCode(code));
        }
    }
}
