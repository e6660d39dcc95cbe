/*
 * Attaches a suppressed exception to a cause through a reflectively found Throwable.addSuppressed,
 * and also supplies a default Random. A nested holder resolves addSuppressed and getSuppressed
 * once in its static initializer. suppress reads the cached method on each call and does nothing
 * when none was found. Any failure, from the null checks or the reflective call, is rethrown
 * unchanged and unchecked.
 */
package app.throwable;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public abstract class ThrowableStrategy {

    public void suppress(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkParameterIsNotNull(cause, "cause");
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            // The first read of this field runs the holder's static lookup, which happens once per
            // class loading.
            final Method addSuppressedMethod = ThrowableMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // A failure inside addSuppressed arrives wrapped in InvocationTargetException and is
            // rethrown still wrapped.
            throw rethrow(thrown);
        }
    }

    public Random defaultPlatformRandom() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast erases to Throwable, so it never fails, and checked exceptions escape
        // undeclared.
        throw (T) thrown;
    }

    // Looks up Throwable.addSuppressed(Throwable) and Throwable.getSuppressed() reflectively.
    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new ThrowableMethods();
            final Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            Method method = null;
            final int length = methods.length;
            int i = 0;
            Method method2;
            while (true) {
                method2 = null;
                if (i >= length) {
                    method2 = null;
                    break;
                }
                final Method method3 = methods[i];
                if (Intrinsics.areEqual((Object)method3.getName(), (Object)"addSuppressed")) {
                    final Class<?>[] parameterTypes = method3.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // singleOrNull gives null unless there is exactly one parameter, so only
                    // addSuppressed(Throwable) matches.
                    if (Intrinsics.areEqual((Object)ArraysKt.singleOrNull((Object[])parameterTypes), (Object)Throwable.class)) {
                        method2 = method3;
                        break;
                    }
                }
                ++i;
            }
            addSuppressedMethod = method2;
            // getSuppressed is matched by name alone, and the first public method with that name
            // wins.
            for (int length2 = methods.length, j = 0; j < length2; ++j) {
                final Method method4 = methods[j];
                if (Intrinsics.areEqual((Object)method4.getName(), (Object)"getSuppressed")) {
                    method = method4;
                    break;
                }
            }
            getSuppressedMethod = method;
        }
    }
}
