/*
 * "print": a text with its attributes. Null attributes leave the job's default ones to the
 * service.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesString;

public class CommandString extends JalviviaCommand {

    private String text;
    private AttributesString attributesString;

    public CommandString() {
        super("print");
    }

    public CommandString(String text, AttributesString attributesString) {
        this();
        this.text = text;
        this.attributesString = attributesString;
    }

    public String getText() {
        return text;
    }

    public AttributesString getAttributesString() {
        return attributesString;
    }
}
