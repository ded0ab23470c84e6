/*
 * A one-method callback that supplies a Location when asked.
 */
package ru.yandex.speechkit;

import android.location.Location;

/**
 * Источник местоположения пользователя, передаваемого вместе с запросами.
 */
public interface LocationProvider {
    Location getLocation();
}
