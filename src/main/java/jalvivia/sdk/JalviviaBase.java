/*
 * Declares an empty abstract class with no fields or methods.
 */
package jalvivia.sdk;

public abstract class JalviviaBase{
}
