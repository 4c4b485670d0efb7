/*
 * Stand-in for Umeng social: the entity handed to a share listener; it carries nothing.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
