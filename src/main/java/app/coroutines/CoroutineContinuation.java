/*
 * Declares a continuation that exposes its context and is resumed with a result object.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public interface CoroutineContinuation extends Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
