/*
 * No-op HelperListener, which Helper uses until withListener replaces it.
 */
package dev.velsalio.mdptv.Utils;

public class BaseHelperListener implements HelperListener {



    @Override
    public void isAvail() {

    }

    @Override
    public void notAvail() {

    }
}
