/*
 * Receives each connectivity result: isAvail when connected, notAvail otherwise.
 */
package dev.velsalio.mdptv.Utils;

public interface HelperListener {
    void isAvail();
    void notAvail();
}
