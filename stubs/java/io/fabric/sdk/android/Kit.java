package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: the common type of the kits handed to Fabric.with.
 */
public abstract class Kit {
}
