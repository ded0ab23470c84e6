/*
 * Receives VinsClient errors on the thread that called VinsClient.initialize.
 */
package ru.yandex.speechkit;

public interface VinsClientListener {
    void onError(Error error);
}
