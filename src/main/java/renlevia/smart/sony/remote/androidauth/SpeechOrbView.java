/*
 * Custom-drawn mic button. showListening and showIdle set a flag, setSoundLevel stores a clamped
 * level, and each calls invalidate, so onDraw repaints a centred disc and the word Mic from those
 * fields. showIdle also zeroes the level, so the next listening start draws the smallest disc
 * until a level arrives.
 */
package renlevia.smart.sony.remote.androidauth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mic button: a grey disc when idle, a red one while listening that grows with the sound level.
 */
public class SpeechOrbView extends View {
    static final int IDLE_COLOR = 0xFF607D8B;
    static final int LISTENING_COLOR = 0xFFD32F2F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean listening;
    private int soundLevel;

    public SpeechOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        showIdle();
    }

    public void showListening() {
        listening = true;
        setContentDescription("Listening");
        invalidate();
    }

    public void showIdle() {
        listening = false;
        soundLevel = 0;
        setContentDescription("Mic");
        invalidate();
    }

    /** The sound level, 0 to 100. */
    public void setSoundLevel(int soundLevel) {
        // Out-of-range levels are clamped, e.g. 150 is stored as 100.
        this.soundLevel = Math.max(0, Math.min(100, soundLevel));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float full = Math.min(getWidth(), getHeight()) / 2f;
        // The radius runs from 60% of the half-size at rest to 100% at level 100; e.g. a 200 px
        // view at level 50 gives 80 px. A level set while idle is stored but not drawn.
        float radius = full * (0.6f + (listening ? 0.4f * soundLevel / 100f : 0f));
        paint.setColor(listening ? LISTENING_COLOR : IDLE_COLOR);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(full * 0.5f);
        // The text is moved down by 18% of the half-size because drawText places it on its
        // baseline.
        canvas.drawText("Mic", getWidth() / 2f, getHeight() / 2f + full * 0.18f, paint);
    }
}
