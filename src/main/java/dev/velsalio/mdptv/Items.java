package dev.velsalio.mdptv;

/**
 * The item that the adapters' selection listeners hand on.
 */
public class Items {
}
