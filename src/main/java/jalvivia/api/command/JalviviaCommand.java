/*
 * One step of a print job. Every command carries its key under "command" in the job JSON, which
 * is how the service (JalviviaCommandInstanceCreator) knows which class to read it back into.
 */
package jalvivia.api.command;

public abstract class JalviviaCommand {

    private final String command;

    protected JalviviaCommand(String command) {
        this.command = command;
    }
}
