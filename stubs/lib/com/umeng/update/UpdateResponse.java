/*
 * Stand-in for Umeng update: the description of a newer version (never produced by the stand-in).
 */
package com.umeng.update;

public class UpdateResponse {
}
