/*
 * Stand-in for AndroidEventBus (org.simple.eventbus): the @Subscriber annotation. A method with
 * exactly one parameter carrying it receives the events posted under its tag. Written from the
 * app's callers.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * Required here, whereas AndroidEventBus gives tag a default and also takes a thread mode.
     */
    String tag();
}
