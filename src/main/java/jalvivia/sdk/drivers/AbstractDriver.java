/*
 * Turns high-level print commands (barcodes, QR codes, character rules, left/right text pairs,
 * plain text) into either text calls to the subclass or a one-byte-per-dot raster for graphics.
 * Barcodes, QR codes and text drawn as an image all pass through printImage, which rotates,
 * scales, places the bitmap on a line of the printer's dot width, converts and dithers it through
 * GraphLibrary, then calls graphics. The subclass supplies the device-specific bytes, text,
 * cutting and connection methods. The error flag and message are shared by printImage,
 * setErrorMessage, transportError and resetError. An optional TaskForTransport set by
 * interactiveTask receives errors and progress and answers isCancelled. A printer profile must be
 * set first, since every drawing path reads dots per line or density from getPrinterProfile.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.api.command.CommandQRcode;
import jalvivia.sdk.R;
import jalvivia.sdk.barcode.BarCodeDraw;
import jalvivia.sdk.barcode.QrCodeDraw;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.transport.ConnectParameters;
import jalvivia.sdk.utils.GraphLibrary;

/**
 * Абстрактный базовый класс для наследования драйверами
 */
public abstract class AbstractDriver implements PosDriverInterface {
    /**
     * Set through setPrinterEntity and read through getPrinterProfile, which subclasses may
     * override, so drawing code always goes through the getter.
     */
    PrinterEntity printerEntity = null;
    private Context context;
    /**
     * Stays null until interactiveTask is called; every use below checks for null, so the driver
     * also runs with no task attached.
     */
    protected TaskForTransport jobTask = null;
    /**
     * Set by setErrorMessage and transportError and cleared only by resetError.
     */
    private boolean errorPresent = false; // устройство сигнализировало/транспорт об ошибке
    /**
     * transportError raises the flag without touching this, so isError can be true while
     * getErrorMessage still returns null or an older message.
     */
    private String errMsg = null;

    @Override
    public abstract void bytes(byte[] command);

    @Override
    public abstract String connectPrinter(ConnectParameters parameter);

    @Override
    public abstract void cutPaper();

    @Override
    public abstract void disconnectPrinter();

    @Override
    public abstract void finish();

    /**
     * Receives the dithered array from printImage, possibly squeezed and inverted; width is always
     * the profile's dots per line and height is the row count after squeezing.
     */
    protected abstract void graphics(byte[] raster, int width, int height) throws InterruptedException;

    @Override
    public abstract void initialize();

    @Override
    public abstract void scrollPaper(int parameter);

    @Override
    public abstract void text(String textTmp, AttributesString options);


    @Override
    public boolean isError() {
        return errorPresent;
    }
    @Override
    public void resetError() {
        errorPresent=false;
        errMsg = null;
    }
    @Override
    public final void clearBuf(){
    }

    @Override
    public final void interactiveTask(TaskForTransport dt) {
        // Replacing the task redirects later errors, progress and cancellation checks; passing
        // null detaches them.
        jobTask = dt;
    }

    @Override
    public final void barcode(CommandBarcode command) {
        // The bitmap is drawn for the full dot width; with doScale false, printImage shrinks it
        // only when it is wider than the scaled maximum width, and a null bitmap prints nothing.
        Bitmap rawBitmap = barcodeDraw(command);
        if (rawBitmap != null) {
            AttributesImage attributesImage = new AttributesImage(9);
            attributesImage.setAlignment(command.getAlignment());
            attributesImage.setDoScale(false);
            printImage(rawBitmap, attributesImage);
        }
    }

    public final Bitmap barcodeDraw(CommandBarcode command) {
        PrinterEntity printerEntity = getPrinterProfile();
        // Throws NullPointerException if no printer profile has been set.
        return BarCodeDraw.drawCode(command, printerEntity.getDots_per_line(), Color.WHITE, Color.BLACK);
    }

    /**
     * Fills one printed line with a repeated character, its count taken from the line width
     * divided by the measured character width.
     */
    @Override
    public final void drawCharLine(CommandDrawLine command) {
        PrinterEntity profile = getPrinterProfile();
        final int alignmentCharOffset = 0;
        final String myString = Character.toString(command.getCh());
        AttributesString stringAttributes = command.getAttributesString();
        int charWidth = calcWidth(myString, stringAttributes, profile);
        // Example: 384 dots, a font other than 2 or 3 in the device-font path, density 203:
        // calcWidth gives 12*203/203 = 12, so 384/12 = 32 characters; a width of 0 would make this
        // division throw ArithmeticException.
        int charCount = profile.getDots_per_line() / charWidth;
        String buffer = repeatText(myString, charCount - alignmentCharOffset);
        // Image mode or font 4 renders the whole line as a centered bitmap, so the line matches
        // the widths calcWidth measured with the same font table.
        if (profile.isPrintTextAsImage() || stringAttributes.getPrinterFont() == 4) { // печатаем как есть
            AttributesImage attributesImage = new AttributesImage(9);
            attributesImage.setAlignment("center");
            printImage(drawText(buffer, stringAttributes, profile), attributesImage);
        } else {
            // The device-text path ends the line itself with a newline.
            text(buffer + "\n", stringAttributes);
        }
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final String getErrorMessage() {
        return errMsg;
    }

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerEntity;
    }

    public final void setContext(Context c) {
        context = c;
    }

    @Override
    public final  boolean isCancelled() {
        // Without a task the driver is never cancelled.
        if (jobTask == null) return false;
        return jobTask.isCancelled();
    }
    /**
     * Prints a left and a right string on one line by padding the gap with spaces, or on two lines
     * when their combined width in dots exceeds the line.
     */
    @Override
    public final void leftRight(CommandLeftRightText command) {
        AttributesImage attributesImage = new AttributesImage(9);
        attributesImage.setAlignment("center");
        PrinterEntity printerEntity = getPrinterProfile();
        String leftIndent = repeatText(" ",command.getLeftIndent());

        String leftText = command.getLeftText();
        AttributesString leftAttr = command.getLeftAttr().build().setAlignment("left");
        int leftCharWidth = calcWidth(leftText, leftAttr, printerEntity);
        // Widths are in dots: the character width times the character count including the indent.
        int leftTextLen = leftCharWidth*(command.getLeftIndent()+leftText.length());

        String rightIndent = repeatText(" ",command.getRightIndent());

        String rightText = command.getRightText();
        AttributesString rightAttr = command.getRightAttr().build().setAlignment("right");

        int rightCharWidth = calcWidth(rightText, command.getRightAttr(), printerEntity);
        int rightTextLen = rightCharWidth*(command.getRightIndent()+rightText.length());

        int maxTextWidth = printerEntity.getDots_per_line();

        // Overflow case: each side goes out on its own line, left-aligned then right-aligned, and
        // the method returns without padding.
        if(leftTextLen+rightTextLen> maxTextWidth){
            if (printerEntity.isPrintTextAsImage()
                    || leftAttr.getPrinterFont() == 4
                    || rightAttr.getPrinterFont() == 4
            ) { // печатаем как есть
                printImage(drawText(leftIndent + leftText, leftAttr, printerEntity), attributesImage);
                printImage(drawText(rightText + rightIndent, rightAttr, printerEntity), attributesImage);
            } else {
                text(leftIndent+leftText+"\n", leftAttr);
                text(rightText+rightIndent+"\n", rightAttr);
            }
            return;
        }

        // Example: 384 dots, both character widths 12, left "Total" (60 dots) and right "100.00"
        // (72 dots) leave 252 dots to fill.
        int needLen = maxTextWidth - leftTextLen - rightTextLen;

        String rightMargin = "";
        String leftMargin = "";

        // The narrower font is used for the padding; continuing the example, 252/12 = 21 spaces go
        // after the left text, and any remainder of the division is left unfilled.
        if(leftCharWidth<=rightCharWidth) {
            leftMargin = repeatText(" ", needLen / leftCharWidth);
        }else{
            rightMargin = repeatText(" ", needLen / rightCharWidth);
        }
        if (printerEntity.isPrintTextAsImage()
                || leftAttr.getPrinterFont() == 4
                || rightAttr.getPrinterFont() == 4
        ) {
            // Each side is drawn into a bitmap exactly as wide as its computed dot width; a width
            // of 0 falls back to the full line width inside _drawText.
            Bitmap imageLeft = _drawText(leftIndent + leftText, leftAttr, printerEntity, leftTextLen);
            Bitmap imageRight = _drawText(rightText + rightIndent, rightAttr, printerEntity, rightTextLen);

            int dist = printerEntity.getDots_per_line();
            // Both pieces are aligned on their bottom edges within the taller one's height, left
            // piece at x = 0 and right piece flush with the right edge.
            int height = Math.max(imageLeft.getHeight(),imageRight.getHeight());

            Bitmap b = Bitmap.createBitmap(dist ,height , Bitmap.Config.RGB_565);
            b.eraseColor(Color.WHITE);

            Canvas canvas = new Canvas(b);
            canvas.drawBitmap(imageLeft,0,height-imageLeft.getHeight(), null);
            canvas.drawBitmap(imageRight,dist-imageRight.getWidth(),height-imageRight.getHeight(), null);

            printImage(b, attributesImage);

        } else {
            // The padding already positions the right text, so it is sent left-aligned to keep the
            // device from realigning it; leftAttr's text has no newline, keeping both parts on one
            // printed line.
            rightAttr.setAlignment("left");
            text(leftIndent+leftText+leftMargin, leftAttr);
            text(rightMargin+rightText+rightIndent+"\n", rightAttr);
        }

    }

    @Override
    public void printImage(Bitmap rawBitmap, AttributesImage attributesImage) {
        // The image scale is in sixteenths of the line width: 384 dots at scale 16 allows 384
        // dots, at scale 8 allows 192.
        int max_width = getPrinterProfile().getDots_per_line()*attributesImage.getScale()/16;

        int dots_per_line = getPrinterProfile().getDots_per_line();

        // The profile is read before this check, so a profile is needed even when there is nothing
        // to print.
        if(rawBitmap==null) return;
        String msg;
        // The config of the caller's bitmap, taken before rotation or scaling, is the one used for
        // the full-width copy below.
        Bitmap.Config conf = rawBitmap.getConfig();
        try {

            Bitmap bitmap_tmp = rawBitmap;
            if (attributesImage.isRotateImage()) {
                bitmap_tmp = GraphLibrary.rotateBitmap(bitmap_tmp);
            }
            // The condition reduces to doScale or an image wider than the maximum; the height
            // keeps the aspect ratio, e.g. 768x200 into 384 gives 384x100.
            if (attributesImage.isDoScale() || (  !attributesImage.isDoScale() && bitmap_tmp.getWidth()>max_width )  ) {
                double  factor = (double) (bitmap_tmp.getHeight() * max_width) / bitmap_tmp.getWidth();
                bitmap_tmp = GraphLibrary.resizeImage(bitmap_tmp, max_width, (int) factor);
            }
            int imgHeight = bitmap_tmp.getHeight();
            // Unless the image was scaled at scale 16 or more, it is copied into a bitmap exactly
            // dots_per_line wide so the raster row length matches the printer line.
            if (attributesImage.getScale() < 16 || !attributesImage.isDoScale()) {
                // use getPixels by default for perfect image when scaled
                // используем getPixels by default для идеального изображения при масштабировании
                int[] pixelsx = new int[bitmap_tmp.getWidth() * imgHeight];
                bitmap_tmp.getPixels(pixelsx, 0, bitmap_tmp.getWidth(), 0, 0, bitmap_tmp.getWidth(), bitmap_tmp.getHeight());

                // copy img to bitmap of printer width
                Bitmap bitmap_tmp2 = Bitmap.createBitmap(dots_per_line, imgHeight, conf);
                // With inverted output the margins start black, so after the bit flip further down
                // they print as blank paper.
                if(attributesImage.isInverseColor()){
                    bitmap_tmp2.eraseColor(Color.BLACK);
                }else{
                    bitmap_tmp2.eraseColor(Color.WHITE);
                }

               if("right".equals(attributesImage.getAlignment())){
                    bitmap_tmp2.setPixels(pixelsx, 0, bitmap_tmp.getWidth(), dots_per_line - bitmap_tmp.getWidth(), 0, bitmap_tmp.getWidth(), imgHeight);
               }else if("center".equals(attributesImage.getAlignment())){
                   // Centered offset example: 384-dot line and 200-pixel image start at x = 92;
                   // any other alignment value than right or center goes to x = 0.
                   bitmap_tmp2.setPixels(pixelsx, 0, bitmap_tmp.getWidth(), (dots_per_line - bitmap_tmp.getWidth())/2, 0, bitmap_tmp.getWidth(), imgHeight);
               }else {
                    bitmap_tmp2.setPixels(pixelsx, 0, bitmap_tmp.getWidth(), 0, 0, bitmap_tmp.getWidth(), imgHeight);
                }

                bitmap_tmp = bitmap_tmp2;
            }

            // The buffer holds one row and one element more than the pixels read into it at the
            // getPixels call below.
            int bufSize = dots_per_line * (imgHeight + 1) + 1;
            int[] pix = new int[bufSize];

            Bitmap bmGrey = bitmap_tmp;
            // Only filters 0 and 8 get a grayscale copy first; other filter values are dithered
            // from the pixels as they are.
            if(attributesImage.getGraphicFilter()==0
                    || attributesImage.getGraphicFilter()==8) {
                bmGrey = GraphLibrary.toGrayscale(bitmap_tmp);
            }
            bmGrey.getPixels(pix, 0, bmGrey.getWidth(), 0, 0, bmGrey.getWidth(), bmGrey.getHeight());
            // The array passed to graphics is indexed with dots_per_line as the row length and
            // imgHeight rows.
            byte[] mas = GraphLibrary.dithering(pix, imgHeight, dots_per_line, attributesImage.getGraphicFilter(), context);
            bmGrey.recycle();

            if (attributesImage.isSqueezeImage()) {
                // Squeezing rewrites the array in place and returns the new row count that
                // graphics must receive.
                imgHeight = GraphLibrary.squeezeImage(mas, dots_per_line, imgHeight);
            }

            if(attributesImage.isInverseColor()){
                // Values equal to 1 become 0 and every other value becomes 1.
                for (int i = 0; i<mas.length; i++){
                    if(mas[i]==1) {
                        mas[i] = 0;
                    }else{
                        mas[i] = 1;
                    }
                }
            }

            graphics(mas, dots_per_line, imgHeight);
            return;
        } catch (OutOfMemoryError ex) {
            msg = context.getString(R.string.out_of_memory);
            setErrorMessage(msg);
            if (jobTask!=null) {
                jobTask.deviceError(msg);
            }
            ex.printStackTrace();
        } catch (Exception e) {
            msg=e.getLocalizedMessage();
            setErrorMessage(msg);
            e.printStackTrace();
            if(jobTask!=null) {
                jobTask.deviceError(msg);
            }
        }
    }



    @Override
    public final void qrcode(CommandQRcode command) {
        PrinterEntity printerEntity = getPrinterProfile();
        // Drawn at full dot width and printed without forced scaling, the same way as barcode.
        Bitmap rawBitmap = QrCodeDraw.drawQR(command, printerEntity.getDots_per_line(), Color.WHITE, Color.BLACK);
        if (rawBitmap != null) {
            AttributesImage attributesImage = new AttributesImage(9);
            attributesImage.setAlignment(command.getAlignment());
            attributesImage.setDoScale(false);

            printImage(rawBitmap, attributesImage);
        }
    }

    public final void setErrorMessage(String err){
        // Each call overwrites the previous message; only resetError clears the flag.
        errorPresent = true;
        errMsg = err;
    }
    /**
     * Задать профиль принтера
     *
     * @param profile - PrinterProfile
     */
    public void setPrinterEntity(PrinterEntity profile){
        printerEntity = profile;
    }

    public static Bitmap drawText(String input, AttributesString stringAttributes, PrinterEntity printerEntity){
        // A width of 0 makes _drawText lay out across the whole printer line.
        return _drawText(input, stringAttributes, printerEntity, 0);
    }


    /**
     * Рисуем битмап с текстом
     *
     * @param input текст
     * @return битмап
     */
    private static Bitmap _drawText(String input, AttributesString stringAttributes, PrinterEntity printerEntity, int width) {
         int fontSize;
        if (stringAttributes.getPrinterFont() == 3) {
            fontSize = 17 * printerEntity.getDensity() / 203;
        }else if (stringAttributes.getPrinterFont() == 2) {
            fontSize = 19 * printerEntity.getDensity() / 203;
        }else if (stringAttributes.getPrinterFont() == 4) {
            fontSize = stringAttributes.getTruetypeFontSize() * printerEntity.getDensity() / 203;
        }else{
            fontSize = 21 * printerEntity.getDensity() / 203;
        }

        Typeface font = Typeface.MONOSPACE;

        TextPaint textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(false);
        textPaint.setSubpixelText(false);
        textPaint.setDither(false);

        textPaint.setTypeface(Typeface.create(font, stringAttributes.isBold() ? Typeface.BOLD : Typeface.NORMAL));

        if (stringAttributes.isUnderline()) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        Layout.Alignment alignment;
        // A null alignment makes the String switch throw NullPointerException.
        switch (stringAttributes.getAlignment()) {
            case "center":
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case "right":
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
        }

        int maxWidth = width > 0 ? width : printerEntity.getDots_per_line();

        // Double width lays out at half the width and stretches the bitmap twice as wide
        // afterwards, so the final width is unchanged while each line holds half as many
        // characters.
        if (stringAttributes.isDoubleWidth()) {
            maxWidth = maxWidth / 2;
        }

        StaticLayout staticLayout;
        // API 23 and later use StaticLayout.Builder; earlier versions use the constructor with
        // line spacing multiplier 1, no extra spacing and no font padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            staticLayout = StaticLayout.Builder.obtain(input, 0, input.length(), textPaint, maxWidth)
                    .setAlignment(alignment)
                    .build();
        else
            staticLayout = new StaticLayout(input, textPaint, maxWidth, alignment, 1, 0f, false);

        Bitmap b = Bitmap.createBitmap(maxWidth, staticLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        b.eraseColor(Color.WHITE);

        c.translate(0, 0);
        staticLayout.draw(c);

        // Scaling without filtering keeps pixels pure black or white for the dithering step.
        if (stringAttributes.isDoubleHeight() || stringAttributes.isDoubleWidth()) {
            b = Bitmap.createScaledBitmap(b,
                    b.getWidth() * (stringAttributes.isDoubleWidth() ?  2 : 1),
                    b.getHeight() * (stringAttributes.isDoubleHeight() ? 2 : 1),
                    false);
        }

        return b;
    }

    /**
     * Честно считаем ширину символа в пикселях
     * @param myString - печатаемый символ
     * @param stringAttributes - свойства печатаемого символа
     * @param profile  - профиль принтера
     */
    private int calcWidth(final String myString, AttributesString stringAttributes, PrinterEntity profile) {


        if(profile.isPrintTextAsImage()
                || stringAttributes.getPrinterFont()==4
        ) { // печатаем как есть
            int fontSize;
            if (stringAttributes.getPrinterFont() == 2) {
                fontSize = 19 * profile.getDensity() / 203;
            }else if (stringAttributes.getPrinterFont() == 3) {
                fontSize = 17 * profile.getDensity() / 203;
            }else if (stringAttributes.getPrinterFont() == 4) {
                fontSize = stringAttributes.getTruetypeFontSize() * profile.getDensity() / 203;
            }else{
                fontSize = 21 * profile.getDensity() / 203;
            }

            Typeface font = Typeface.MONOSPACE;

            TextPaint textPaint = new TextPaint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(fontSize);
            textPaint.setAntiAlias(false);
            textPaint.setSubpixelText(false);
            textPaint.setDither(false);
            textPaint.setTypeface(Typeface.create(font, stringAttributes.isBold() ? Typeface.BOLD : Typeface.NORMAL));

            if (stringAttributes.isUnderline()) {
                textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }

            float[] widths = new float[1];
            // Only the first character is measured. With the monospace typeface it stands for
            // every character in the string; an empty string is measured by a space.
            textPaint.getTextWidths(myString.isEmpty() ? " " : myString, 0, 1, widths);
            // Rounded up so that character widths multiplied by counts never fall short of the
            // drawn text.
            int charw = (int) Math.ceil(widths[0]);
            if (stringAttributes.isDoubleWidth()) {
                charw = charw * 2;
            }

            return charw;
        } // печатаем как есть


        // Fixed widths at 203 dpi are 8 for font 3, 9 for font 2 and 12 otherwise; e.g.
        // double-width font 2 at density 203 gives 2*9*203/203 = 18, and font 3 at density 300
        // gives 8*300/203 = 11.
        int fontType = stringAttributes.getPrinterFont();
        if (fontType == 3) {
            return (stringAttributes.isDoubleWidth() ? 2 : 1) * 8 * profile.getDensity() / 203;
        } else if (fontType == 2) {
            return (stringAttributes.isDoubleWidth() ? 2 : 1) * 9 * profile.getDensity() / 203;
        }
        return (stringAttributes.isDoubleWidth() ? 2 : 1) * 12 * profile.getDensity() / 203;
    }

    @Override
    public void text_as_image(String plainText, AttributesString stringAttributes) {
        AttributesImage attributesImage = new AttributesImage(9);
        // A single or double bare newline is sent as raw line-feed bytes to advance the paper
        // instead of being drawn as an empty image.
        if("\n".equals(plainText)) {
            bytes(new byte[]{0x0a});
        }else if("\n\n".equals(plainText)){
            bytes(new byte[]{0x0a,0x0a});
        }else{
            printImage(drawText(plainText, stringAttributes, getPrinterProfile()), attributesImage);
        }
    }

    private String repeatText(final String str, int count) {
        if(count<1) return "";
        // Builds a zero-padded number of the requested width and replaces each zero with str:
        // count 3 gives "000", then three spaces; a count below 1 gives an empty string.
        return String.format("%0"+count+"d",0).replace("0",str);
    }

    /**
     * Starts at 0, so the first progress report always passes the throttle.
     */
    long prevSent = 0;

    // progress is forwarded at most once per 50 ms
    public final void stepPercent(int p){
        long curr = System.currentTimeMillis();
        if(curr-prevSent>50) {
            prevSent = curr;
            if(jobTask!=null)
                jobTask.stepPercent(p);
        }
    }

    @Override
    public final void transportError(String message){
        // Sets the flag but leaves errMsg unchanged.
        errorPresent = true;
        if(jobTask!=null) {
            jobTask.deviceError(message);
        }
    }

    @Override
    public final void transportMessage(String message){
        if(jobTask!=null) {
            // Progress text is forwarded only; it does not affect the error state.
            jobTask.deviceProgress(message);
        }
    }


}
