/*
 * A print job as a client describes it: the printer ("current" for the current one), the template
 * (e.g. "default", "simple", "none"), copies, an id to match the service's callbacks, default
 * attributes for commands that bring none, and the list of commands. GSON() gives the JSON that
 * IJalviViaPrintService.printJalviviaPrintJob takes.
 */
package jalvivia.api;

import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandNewLine;
import jalvivia.api.command.CommandParcelable;
import jalvivia.api.command.CommandQRcode;
import jalvivia.api.command.CommandString;
import jalvivia.api.command.JalviviaCommand;

public class JalviviaPrintJob {

    private String printer = "current";
    private String template = "default";
    private int copies = 1;
    private String idJob;
    private AttributesString defaultAttrString;
    private AttributesImage defaultAttrImage;
    private AttributesPdf defaultAttrPdf;
    protected List<JalviviaCommand> commands = new ArrayList<>();

    public String GSON() {
        return new Gson().toJson(this);
    }

    public void add(JalviviaCommand command) {
        commands.add(command);
    }

    /**
     * The text and a line feed, in the job's default attributes.
     */
    public void println(String text) {
        println(text, null);
    }

    public void println(String text, AttributesString attributesString) {
        add(new CommandString(text + "\n", attributesString));
    }

    public void ln(int lines) {
        add(new CommandNewLine(lines));
    }

    /**
     * A text file, read by the service.
     */
    public void text(Parcelable uri, AttributesString attributesString) {
        CommandParcelable command = new CommandParcelable(uri, Constant.JALVIVIA_CONTENT_TYPE.txt);
        command.setAttributesString(attributesString);
        add(command);
    }

    /**
     * An image file, read by the service.
     */
    public void image(Parcelable uri, AttributesImage attributesImage) {
        CommandParcelable command = new CommandParcelable(uri, Constant.JALVIVIA_CONTENT_TYPE.image);
        command.setAttributesImage(attributesImage);
        add(command);
    }

    /**
     * A PDF file, read by the service; its pages are printed as images.
     */
    public void pdf(Parcelable uri, AttributesPdf attributesPdf, AttributesImage attributesImage) {
        CommandParcelable command = new CommandParcelable(uri, Constant.JALVIVIA_CONTENT_TYPE.pdf);
        command.setAttributesPdf(attributesPdf);
        command.setAttributesImage(attributesImage);
        add(command);
    }

    public void barcode(String data, AttributesBarcode attributesBarcode) {
        add(new CommandBarcode(data, attributesBarcode));
    }

    public void qrcode(String data, AttributesQRcode attributesQRcode) {
        add(new CommandQRcode(data, attributesQRcode));
    }

    public String getPrinter() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public String getIdJob() {
        return idJob;
    }

    public void setIdJob(String idJob) {
        this.idJob = idJob;
    }

    public void setDefaultAttrString(AttributesString defaultAttrString) {
        this.defaultAttrString = defaultAttrString;
    }

    public void setDefaultAttrImage(AttributesImage defaultAttrImage) {
        this.defaultAttrImage = defaultAttrImage;
    }

    public void setDefaultAttrPdf(AttributesPdf defaultAttrPdf) {
        this.defaultAttrPdf = defaultAttrPdf;
    }

    public AttributesString getDefaultAttrString() {
        return defaultAttrString;
    }

    public AttributesImage getDefaultAttrImage() {
        return defaultAttrImage;
    }

    public AttributesPdf getDefaultAttrPdf() {
        return defaultAttrPdf;
    }
}
