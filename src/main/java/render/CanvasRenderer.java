package render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.graphics.Circle;
import uk.org.okapibarcode.graphics.Hexagon;
import uk.org.okapibarcode.graphics.Rectangle;
import uk.org.okapibarcode.graphics.TextAlignment;
import uk.org.okapibarcode.graphics.TextBox;

/**
 * Draws an encoded symbol on an Android canvas: the paper over the whole symbol area first, then
 * the bars, the human readable texts, the hexagons and the target rings in ink, all scaled by the
 * magnification. The symbol's quiet zones are left as paper around the shapes.
 */
public class CanvasRenderer {
    private final Canvas canvas;
    private final double magnification;
    private final int paper;
    private final int ink;

    public CanvasRenderer(Canvas canvas, double magnification, int paper, int ink) {
        this.canvas = canvas;
        this.magnification = magnification;
        this.paper = paper;
        this.ink = ink;
    }

    public void render(Symbol symbol) {
        double m = magnification;
        float dx = (float) (symbol.getQuietZoneHorizontal() * m);
        float dy = (float) (symbol.getQuietZoneVertical() * m);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paper);
        canvas.drawRect(0, 0, (float) (symbol.getWidth() * m), (float) (symbol.getHeight() * m), paint);

        paint.setColor(ink);
        for (Rectangle r : symbol.getRectangles()) {
            canvas.drawRect(dx + (float) (r.x * m), dy + (float) (r.y * m),
                    dx + (float) ((r.x + r.width) * m), dy + (float) ((r.y + r.height) * m), paint);
        }

        paint.setAntiAlias(true);
        paint.setTextSize((float) (symbol.getFontSize() * m));
        for (TextBox t : symbol.getTexts()) {
            float left = dx + (float) (t.x * m);
            float width = (float) (t.width * m);
            float textWidth = paint.measureText(t.text);
            float x;
            if (t.alignment == TextAlignment.LEFT) {
                x = left;
            } else if (t.alignment == TextAlignment.RIGHT) {
                x = left + width - textWidth;
            } else {
                x = left + (width - textWidth) / 2;
            }
            canvas.drawText(t.text, x, dy + (float) (t.y * m), paint);
        }

        for (Hexagon h : symbol.getHexagons()) {
            Path path = new Path();
            path.moveTo(dx + (float) (h.getX(0) * m), dy + (float) (h.getY(0) * m));
            for (int i = 1; i < 6; i++) {
                path.lineTo(dx + (float) (h.getX(i) * m), dy + (float) (h.getY(i) * m));
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        // The rings come largest first; ink and paper alternate to leave the rings between them.
        int i = 0;
        for (Circle c : symbol.getTarget()) {
            paint.setColor(i++ % 2 == 0 ? ink : paper);
            canvas.drawCircle(dx + (float) (c.centreX * m), dy + (float) (c.centreY * m), (float) (c.radius * m), paint);
        }
    }
}
