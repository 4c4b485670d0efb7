/*
 * Stand-in for the Calnenix analytics SDK: an event parameter the collector refuses.
 */
package com.calnenix.mobile.analytics;

public class IllegalCalnenixParameterValueException extends Exception {
}
