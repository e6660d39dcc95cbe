/*
 * A print template: what the service prints before a job (a logo and a top text) and after it (a
 * bottom text and, if set, a paper cut). Empty texts and a null logo are left out, so
 * new DocumentTemplate("", "", null, false) is the "none" template.
 */
package jalvivia.sdk.templates;

import android.graphics.Bitmap;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.drivers.PosDriverInterface;

public class DocumentTemplate {
    private final String topText;
    private final String bottomText;
    private final Bitmap logo;
    private final boolean paperCut;

    public DocumentTemplate(String topText, String bottomText, Bitmap logo, boolean paperCut) {
        this.topText = topText;
        this.bottomText = bottomText;
        this.logo = logo;
        this.paperCut = paperCut;
    }

    public void head(PosDriverInterface driver) {
        if (logo != null) {
            AttributesImage attributesImage = new AttributesImage(0).setDoScale(false);
            attributesImage.setAlignment("center");
            driver.printImage(logo, attributesImage);
        }
        if (!topText.isEmpty()) driver.text(topText + "\n", new AttributesString().setAlignment("center"));
    }

    public void footer(PosDriverInterface driver) {
        if (!bottomText.isEmpty()) driver.text(bottomText + "\n", new AttributesString().setAlignment("center"));
        if (paperCut) driver.cutPaper();
    }
}
