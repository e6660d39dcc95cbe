/*
 * The service's side of a print job: read from the JSON of jalvivia.api.JalviviaPrintJob.GSON().
 * Its execute(JalviviaPrintJobCallback), which prints the commands through a driver, comes with the
 * drivers (PosDriverInterface).
 */
package jalvivia.sdk;

public class JalviviaPrintJob extends jalvivia.api.JalviviaPrintJob {
}
