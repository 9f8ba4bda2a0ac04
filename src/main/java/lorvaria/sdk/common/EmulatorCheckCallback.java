/*
 * Callback given the name of an emulator that was found.
 */
package lorvaria.sdk.common;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorName);
}
