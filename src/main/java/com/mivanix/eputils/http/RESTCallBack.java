/*
 * Typed result callback: onStart, onStopped and onLoading are optional empty hooks, while the
 * error, success and failure methods must be implemented.
 */
package com.mivanix.eputils.http;

public abstract class RESTCallBack<T>{
    public void onStart() {
    }

    public void onStopped(){
    }
    
    public void onLoading(long total, long current, boolean isUploading) {
    }
    public abstract void onResultError(int stateCode, String msg);

    public abstract void onSuccess(T t);

    public abstract void onFailure(Exception error, String msg);
}
