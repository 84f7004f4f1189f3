package com.brilatec.android.adbookfair.io;

/**
 * What every service class offers (AbstractService, AbstractServiceV2, AbstractServiceApiV2): execute()
 * sends its call; the result comes back through the service's TaskCallBack.
 */
public interface CallFlags {

    /**
     * Sends the call. Results arrive through the service's callback, not as a return value.
     */
    void execute();
}
