/*
 * "leftRightText": two texts on one line, the left one flush left and the right one flush right,
 * each with its own indent (in characters) and attributes.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesString;

public class CommandLeftRightText extends JalviviaCommand {

    private String leftText;
    private int leftIndent;
    private AttributesString leftAttr;
    private String rightText;
    private int rightIndent;
    private AttributesString rightAttr;

    public CommandLeftRightText() {
        super("leftRightText");
    }

    public CommandLeftRightText(String leftText, int leftIndent, AttributesString leftAttr,
                                String rightText, int rightIndent, AttributesString rightAttr) {
        this();
        this.leftText = leftText;
        this.leftIndent = leftIndent;
        this.leftAttr = leftAttr;
        this.rightText = rightText;
        this.rightIndent = rightIndent;
        this.rightAttr = rightAttr;
    }

    public String getLeftText() {
        return leftText;
    }

    public int getLeftIndent() {
        return leftIndent;
    }

    public AttributesString getLeftAttr() {
        return leftAttr;
    }

    public String getRightText() {
        return rightText;
    }

    public int getRightIndent() {
        return rightIndent;
    }

    public AttributesString getRightAttr() {
        return rightAttr;
    }
}
