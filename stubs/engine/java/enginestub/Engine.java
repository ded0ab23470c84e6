/*
 * Part of the stand-in for the speech engine's native library, which cannot be had: handles for
 * the engine objects it creates, and the reflective calls into the library's package-private
 * helpers where the native code would call them.
 */
package enginestub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

final class Engine {
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    private Engine() {
    }

    /** Keeps an engine object and returns its handle (never 0). */
    static long register(Object object) {
        long handle = lastHandle.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) objects.get(handle);
    }

    static void release(long handle) {
        objects.remove(handle);
    }

    static void reset() {
        objects.clear();
    }

    static Class<?> libraryClass(String name) {
        try {
            return Class.forName("ru.yandex.speechkit." + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object create(String className, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callConstructor(libraryClass(className), parameters);
    }

    static <T> T call(Object target, String method, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callInstanceMethod(target, method, parameters);
    }

    static <T> T callStatic(String className, String method, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callStaticMethod(libraryClass(className), method, parameters);
    }
}
