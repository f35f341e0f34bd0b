package com.obtetia.chat.im;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A listener of any interface that records each callback as [method name, arguments...]. */
public class Recorder {
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final List<Object[]> seen = new ArrayList<>();

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            Object[] event = new Object[(args == null ? 0 : args.length) + 1];
            event[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, event, 1, args.length);
            }
            events.add(event);
            return null;
        }));
    }

    /** Waits up to 10 s for the next callback of that name; earlier other callbacks are kept in seen(). */
    public Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            Object[] event = events.poll(left, TimeUnit.MILLISECONDS);
            if (event == null) {
                break;
            }
            seen.add(event);
            if (event[0].equals(name)) {
                return event;
            }
        }
        throw new AssertionError("no " + name + " callback");
    }

    /** The names of all callbacks so far, after waiting a moment for late ones. */
    public List<String> names(long waitMillis) throws InterruptedException {
        Thread.sleep(waitMillis);
        events.drainTo(seen);
        List<String> names = new ArrayList<>();
        for (Object[] event : seen) {
            names.add((String) event[0]);
        }
        return names;
    }
}
