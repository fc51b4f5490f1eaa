// Stand-in for Forge's EventBus (not the game): listeners ordered by priority, then by registration.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type genericType,
                            Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            // Declared methods of any visibility are taken here and later made accessible; Forge's
            // bus uses only public methods, so a private or protected listener that runs here is
            // not called under Forge.
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == isClass) {
                    methods.add(m);
                }
            }
            if (isClass) {
                break;
            }
        }
        for (Method m : methods) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            m.setAccessible(true);
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            Type genericType = null;
            if (m.getGenericParameterTypes()[0] instanceof ParameterizedType p
                    && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])
                    && !(p.getActualTypeArguments()[0] instanceof java.lang.reflect.WildcardType)) {
                genericType = p.getActualTypeArguments()[0];
                if (genericType instanceof ParameterizedType gp) {
                    genericType = gp.getRawType();
                }
            }
            Object instance = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], genericType,
                    event -> invoke(m, instance, event)));
        }
    }

    private static void invoke(Method m, Object instance, Event event) {
        try {
            m.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            // A checked exception from a listener is wrapped in a RuntimeException here, whereas
            // Forge rethrows the listener's throwable unchanged.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, null, event -> consumer.accept((T) event)));
    }

    private synchronized void add(Listener listener) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority().ordinal() > listener.priority().ordinal()) {
            at--;
        }
        listeners.add(at, listener);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (!l.eventType().isInstance(event)) {
                continue;
            }
            if (l.genericType() != null && event instanceof GenericEvent<?> g && !l.genericType().equals(g.getGenericType())) {
                continue;
            }
            if (event.isCanceled() && !l.receiveCanceled()) {
                continue;
            }
            l.consumer().accept(event);
        }
        return event.isCanceled();
    }
}
