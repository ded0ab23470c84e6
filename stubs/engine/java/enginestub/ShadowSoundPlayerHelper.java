/*
 * Stand-in for the native side of ru.yandex.speechkit.internal.SoundPlayerHelper in the speech
 * engine's native library: the player's reports go to the engine's Player.
 */
package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "ru.yandex.speechkit.internal.SoundPlayerHelper", isInAndroidSdk = false)
public class ShadowSoundPlayerHelper {

    @Implementation
    protected void call_onPlayingDone(long cPlayer) {
        Player.onPlayingDone(cPlayer);
    }

    @Implementation
    protected void call_onPlayerError(long cPlayer, int code) {
        Player.onPlayerError(cPlayer, code);
    }
}
