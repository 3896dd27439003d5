// Stand-in for the LikeButton library (com.like), which is not served: only the members the app calls.
// Working replacement: a clickable View that draws a solid circle (red when liked, grey when not)
// with the word "Visto"; a click flips the state and calls the listener.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switches colour at once with no animation, and reads none of the library's own XML attributes,
 * unlike the library, which animates a configurable icon when the state changes.
 */
public class LikeButton extends View {
    private static final int COLOR_LIKED = 0xFFE53935, COLOR_UNLIKED = 0xFF757575;
    private static final String LABEL = "Visto";
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) { this(context, null); }
    public LikeButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        text.setColor(Color.WHITE);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        invalidate();
    }

    public void setOnLikeListener(OnLikeListener listener) { this.listener = listener; }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            liked = !liked;
            invalidate();
            if (listener != null) {
                if (liked) listener.liked(this); else listener.unLiked(this);
            }
        }
        super.performClick();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f, cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        if (r <= 0) return;
        circle.setColor(liked ? COLOR_LIKED : COLOR_UNLIKED);
        canvas.drawCircle(cx, cy, r, circle);
        text.setTextSize(r * 0.6f);
        float width = text.measureText(LABEL);
        if (width > r * 1.6f) text.setTextSize(text.getTextSize() * r * 1.6f / width);
        canvas.drawText(LABEL, cx, cy - (text.descent() + text.ascent()) / 2f, text);
    }
}
