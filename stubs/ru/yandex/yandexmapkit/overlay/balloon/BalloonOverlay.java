/*
 * Stand-in for the map kit's BalloonOverlay (the kit is served by no registry): shows one open
 * balloon, opened by unnamed.BalloonAnimator on a Timer and laid out by unnamed.TextLayout.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.List;
import java.util.Timer;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import unnamed.BalloonAnimator;
import unnamed.TextLayout;
import unnamed.TextRun;

public class BalloonOverlay extends Overlay {

    /** Milliseconds between two steps of the opening. */
    private static final int STEP = 20;
    private static final int MAX_WIDTH = 200;
    private static final int PADDING = 8;

    /** The opening's pace: how many steps are due at each tick. */
    public static final class Pace {
        private long last;

        /** 1 at the planned rate, more when ticks come late, at most 5. */
        public float a() {
            long now = System.nanoTime();
            float steps = last == 0 ? 1 : (now - last) / (STEP * 1000000f);
            last = now;
            return Math.max(1, Math.min(steps, 5));
        }
    }

    private final Pace pace = new Pace();
    private final Paint[] paints = { new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG) };
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Timer timer;

    public BalloonOverlay(MapController controller) {
        super(controller);
        for (Paint paint : paints) {
            paint.setTextSize(16);
        }
        paints[1].setTypeface(Typeface.DEFAULT_BOLD);
        fill.setColor(0xffffffff);
        frame.setColor(0xff555555);
        frame.setStyle(Paint.Style.STROKE);
    }

    public static Pace a(BalloonOverlay overlay) {
        return overlay.pace;
    }

    public static MapController b(BalloonOverlay overlay) {
        return overlay.getMapController();
    }

    /** Opens the balloon in place of any other. */
    public synchronized void show(BalloonItem balloon) {
        if (timer != null) {
            timer.cancel();
        }
        getOverlayItems().clear();
        balloon.r = 0;
        balloon.q = true;
        addOverlayItem(balloon);
        pace.last = 0;
        timer = new Timer("ymm-balloon", true);
        timer.scheduleAtFixedRate(new BalloonAnimator(this, balloon, timer), 0, STEP);
    }

    @Override
    public void draw(Canvas canvas, OverlayItem item) {
        BalloonItem balloon = (BalloonItem) item;
        TextLayout layout = new TextLayout();
        layout.layout(balloon.getText(), paints, MAX_WIDTH);
        List lines = layout.getLines();
        float lineHeight = paints[0].getFontSpacing();
        float width = 0;
        for (Object line : lines) {
            for (Object run : (List) line) {
                TextRun textRun = (TextRun) run;
                width = Math.max(width, textRun.x + paints[textRun.style].measureText(textRun.text));
            }
        }
        width += 2 * PADDING;
        float height = lines.size() * lineHeight + 2 * PADDING;
        ScreenPoint point = balloon.getScreenPoint();
        float bottom = point.getY() + balloon.getOffsetCenterY();
        float left = point.getX();
        int horizontal = balloon.getAlign() & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            left -= width / 2;
        } else if (horizontal == Gravity.LEFT) {
            left -= width;
        }
        canvas.save();
        canvas.scale(balloon.r / 100, balloon.r / 100, point.getX(), bottom);
        canvas.drawRect(left, bottom - height, left + width, bottom, fill);
        canvas.drawRect(left, bottom - height, left + width, bottom, frame);
        float baseline = bottom - height + PADDING - paints[0].ascent();
        for (Object line : lines) {
            for (Object run : (List) line) {
                TextRun textRun = (TextRun) run;
                Paint paint = paints[textRun.style];
                paint.setColor(0xff000000 | textRun.color);
                canvas.drawText(textRun.text, left + PADDING + textRun.x, baseline, paint);
            }
            baseline += lineHeight;
        }
        canvas.restore();
    }
}
