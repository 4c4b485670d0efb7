/*
 * Stand-in for Baidu location: the receiver of location fixes.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
