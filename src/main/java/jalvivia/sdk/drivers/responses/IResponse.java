/*
 * One reply of a Paperang printer, as PaperangP1Driver.parseResponse reads it.
 */
package jalvivia.sdk.drivers.responses;

public interface IResponse {
}
