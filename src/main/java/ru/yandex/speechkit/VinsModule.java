/*
 * Methods a module supplies for VinsClient.addModule: name, version, data, a sequential flag and
 * command delivery.
 */
package ru.yandex.speechkit;

public interface VinsModule {
    String getName();
    String getVersion();
    String getData();
    boolean isSequential();
    void onCommand(String command, String contents);
}
