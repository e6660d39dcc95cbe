/*
 * "emulate": it carries only its key.
 */
package jalvivia.api.command;

public class CommandEmulate extends JalviviaCommand {

    public CommandEmulate() {
        super("emulate");
    }
}
