/*
 * Reports request progress as bytes written so far, total content length and a done flag.
 */
package com.mivanix.eputils.http;

public interface ProgressRequestListener {
	void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
