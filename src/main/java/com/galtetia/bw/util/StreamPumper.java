/*
 * Meant to run on its own thread. run blocks on each read and returns at end of stream or on any
 * exception, and the exception is discarded.
 */
package com.galtetia.bw.util;

import java.io.InputStream;

/** Copies everything read from the stream to standard output. */
final
class StreamPumper implements Runnable {
    private InputStream stream = null;

    public void run() {
         try	{
            byte c[] ;
            while( true ) {
                c = new byte[1024] ;
                int len = stream.read( c ) ;
                // A zero-length read prints nothing and loops again; only -1 ends the copy.
                if ( len >= 0 ) {
			byte c1[] = new byte[len] ;
			System.arraycopy( c, 0, c1, 0, len ) ;
			System.out. print( new String( c1 ) ) ;
                } else {
                    break ;
				}
            }
        } catch( Exception e ) {

        }
}

public StreamPumper( InputStream i ) {

        stream = i ;
    }
}
