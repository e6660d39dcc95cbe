/*
 * Declares an empty abstract base with no members; the transports here implement Transport
 * directly.
 */
package jalvivia.sdk.transport;

public abstract class AbstractTransport {
}
