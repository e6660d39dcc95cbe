/*
 * Base for a coroutine context element that stands by itself as a one-element context. It keeps
 * the key given at construction and returns it from getKey. minusKey, fold, get and plus each pass
 * this element and their argument to the shared CoroutineContext.Element.DefaultImpls helpers.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key elementKey;

    public AbstractCoroutineContextElement(CoroutineContext.Key elementKey) {
        // A null key is rejected here, so getKey never returns null.
        Intrinsics.checkNotNullParameter(elementKey, "key");
        this.elementKey = elementKey;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.elementKey;
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }
}
