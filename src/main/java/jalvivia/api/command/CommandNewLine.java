/*
 * "ln": feeds the given number of empty lines.
 */
package jalvivia.api.command;

public class CommandNewLine extends JalviviaCommand {

    private int lines;

    public CommandNewLine() {
        super("ln");
    }

    public CommandNewLine(int lines) {
        this();
        this.lines = lines;
    }

    public int getLines() {
        return lines;
    }
}
