/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.galtetia.bw.online;

public class AsyncAckRetryManager {
}
