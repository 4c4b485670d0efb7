/*
 * Stand-in for AndroidEventBus (org.simple.eventbus): a process-wide bus written from the app's
 * callers. register() collects the @Subscriber methods (one parameter; private, protected and
 * inherited ones too, up to the first java., javax. or android. class). post(event, tag) reaches
 * every method whose tag equals the tag and whose parameter type accepts the event's class. Delivery is always on the main thread, through the main Looper, also when
 * posting from the main thread; an object unregistered by then hears nothing. Subscribers are
 * held weakly, and registering an object again adds nothing.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    /** One @Subscriber method of one registered object. */
    private static final class Subscription {
        final WeakReference<Object> target;
        final Method method;
        final Class<?> type;
        final String tag;

        Subscription(Object target, Method method, Class<?> type, String tag) {
            this.target = new WeakReference<Object>(target);
            this.method = method;
            this.type = type;
            this.tag = tag;
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.target.get() == subscriber) {
                    return;
                }
            }
            for (Class<?> c = subscriber.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber annotation = m.getAnnotation(Subscriber.class);
                    if (annotation == null || m.getParameterTypes().length != 1) {
                        continue;
                    }
                    m.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, m, m.getParameterTypes()[0], annotation.tag()));
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            Iterator<Subscription> it = subscriptions.iterator();
            while (it.hasNext()) {
                Object target = it.next().target.get();
                if (target == null || target == subscriber) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Only the tagged post exists here; AndroidEventBus also has post(event) under its default
     * tag, and sticky events.
     */
    public void post(final Object event, final String tag) {
        if (event == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event, tag);
            }
        });
    }

    private void deliver(Object event, String tag) {
        List<Subscription> matching = new ArrayList<Subscription>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.type.isInstance(event)) {
                    matching.add(s);
                }
            }
        }
        for (Subscription s : matching) {
            Object target = s.target.get();
            // A subscriber unregistered by an earlier one in this round hears nothing.
            if (target == null || !isRegistered(s)) {
                continue;
            }
            try {
                s.method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Log.e("EventBus", "subscriber " + s.method + " failed on tag " + tag, e.getCause());
            } catch (IllegalAccessException e) {
                Log.e("EventBus", "cannot call " + s.method, e);
            }
        }
    }

    private boolean isRegistered(Subscription subscription) {
        synchronized (subscriptions) {
            return subscriptions.contains(subscription);
        }
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }
}
