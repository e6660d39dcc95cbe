/*
 * "cut": cuts the paper.
 */
package jalvivia.api.command;

public class CommandCut extends JalviviaCommand {

    public CommandCut() {
        super("cut");
    }
}
