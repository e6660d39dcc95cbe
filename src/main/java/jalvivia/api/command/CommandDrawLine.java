/*
 * "line": one character repeated across the print width, in the given text attributes.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesString;

public class CommandDrawLine extends JalviviaCommand {

    private char ch;
    private AttributesString attributesString;

    public CommandDrawLine() {
        super("line");
    }

    public CommandDrawLine(char ch, AttributesString attributesString) {
        this();
        this.ch = ch;
        this.attributesString = attributesString;
    }

    public char getCh() {
        return ch;
    }

    public AttributesString getAttributesString() {
        return attributesString;
    }
}
