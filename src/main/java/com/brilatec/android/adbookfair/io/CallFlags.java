package com.brilatec.android.adbookfair.io;

/**
 * Marker of the classes that make server calls (AbstractService, AbstractServiceV2). None of them
 * reads a constant from it.
 */
public interface CallFlags {
}
