/*
 * Starts a coroutine. It builds the coroutine from the operation, receiver and completion without
 * interception, passes it through intercepted, then resumes it with a successful Unit result.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(Function2 operation, Object receiver, CoroutineContinuation completion) {
        Intrinsics.checkNotNullParameter(operation, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, receiver, completion));
        Result.Companion companion = Result.Companion;
        // The Unit value carries no data; resuming is what begins running the body. On the JVM a
        // successful Result is the bare value itself.
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
