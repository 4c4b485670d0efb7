/*
 * Reports response progress as bytes read so far, total content length and a done flag.
 */
package com.mivanix.eputils.http;

public interface ProgressResponseListener {
	void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
