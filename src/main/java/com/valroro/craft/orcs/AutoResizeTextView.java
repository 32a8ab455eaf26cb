/*
 * A TextView that picks its own font size: setTextFixed and every size change both run fitText,
 * which steps down from the layout's size and keeps the first size that fits accepts.
 */
package com.valroro.craft.orcs;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

// Текст, который всегда помещается в границы View
public class AutoResizeTextView extends TextView {
    /**
     * Never changed after the constructor, so each fit starts again from it and the text can grow
     * back when the view gets bigger.
     */
    private float maxTextSize; // размер шрифта из разметки

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextSize is in pixels, hence COMPLEX_UNIT_PX when fitText sets the result.
        maxTextSize = getTextSize();
    }

    // установить текст и подогнать размер шрифта
    public void setTextFixed(String text) {
        setText(text);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /**
     * Shrinks the text from the layout's size until every word fits the width and all lines fit
     * the height. Before the view is measured there is nothing to fit; onSizeChanged fits it then.
     */
    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        // A copy, so trial sizes leave the view's own paint alone.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // One pixel a step: if 24 px is the first size that fits from 40 px, fits runs 17 times;
        // if none fits, the loop stops at 1 without checking it.
        while (size > 1 && !fits(text, paint, size, width, height)) {
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Each word is measured alone first, because StaticLayout breaks a word too wide for a line
     * mid-word instead of failing, and the height test alone would then pass.
     */
    private boolean fits(String text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        for (String word : text.split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
