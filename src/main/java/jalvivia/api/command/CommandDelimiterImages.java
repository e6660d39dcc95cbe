/*
 * "delimiterImages": a separator between images. It carries only its key.
 */
package jalvivia.api.command;

public class CommandDelimiterImages extends JalviviaCommand {

    public CommandDelimiterImages() {
        super("delimiterImages");
    }
}
