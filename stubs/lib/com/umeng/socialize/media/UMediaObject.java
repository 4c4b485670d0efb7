/*
 * Stand-in for Umeng social: anything that can be set as the media of a share.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
