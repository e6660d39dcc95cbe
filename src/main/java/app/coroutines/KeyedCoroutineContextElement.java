/*
 * Despite its name, this is a context key that wraps a base key and a cast function. matchesKey
 * accepts either this key or the root base key, and castElement runs an element through the stored
 * SafeCast.
 */
package app.coroutines;

import app.functions.SafeCast;

import app.checks.Checks;

public abstract class KeyedCoroutineContextElement implements CoroutineContext.Key {
    private final SafeCast safeCast;
    private final CoroutineContext.Key unwrappedKey;

    public KeyedCoroutineContextElement(CoroutineContext.Key baseKey, SafeCast safeCast) {
        Checks.checkNotNullParameter(baseKey, "baseKey");
        Checks.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Wrapping a wrapper takes over its root key, so chains stay one level deep: if A wraps K
        // and B wraps A, B's unwrappedKey is K.
        this.unwrappedKey = baseKey instanceof KeyedCoroutineContextElement ? ((KeyedCoroutineContextElement) baseKey).unwrappedKey : baseKey;
    }

    public final boolean matchesKey(CoroutineContext.Key key) {
        Checks.checkNotNullParameter(key, "key");
        return key == this || this.unwrappedKey == key;
    }

    public final CoroutineContext.Element castElement(CoroutineContext.Element element) {
        Checks.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
