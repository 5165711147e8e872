/*
 * Shows text cut at word boundaries to a maximum line count and ended with "...", measuring
 * candidate strings with StaticLayout at draw time. Outside text changes reach onTextChanged,
 * which keeps the untruncated string and flags a recompute; setMaxLines flags one too. The next
 * onDraw rebuilds the shortened text from the kept string and sets it behind a guard flag, so the
 * change is not taken for new content. A maxLines of -1 means no limit and leaves the text whole.
 */
package com.zennolor.pavc.viera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennolor.pavc.viera.resources.ResStyleables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EllipsizingTextView extends TextView {
    private boolean ellipsized;
    /**
     * Untruncated text as last set from outside; every truncation starts from this, not from what
     * is displayed.
     */
    private String fullText;
    /**
     * True only while onDraw sets the shortened text, so onTextChanged ignores that change.
     */
    private boolean changingText;
    private boolean needsRecompute;
    private final List listeners = new ArrayList();
    /**
     * -1 means no line limit; read from the attribute at index 0 or set by setMaxLines.
     */
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    /**
     * Measures at the content width, view width less left and right padding, with the stored
     * spacing so line counts match what is drawn.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, this.getPaint(), this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResStyleables.maxLinesAttrs);
        this.maxLines = attributes.getInteger(0, -1);
        attributes.recycle();
    }

    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.needsRecompute = true;
    }

    /**
     * Requests are ignored; onDraw switches the built-in ellipsizing off and truncates by itself.
     */
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    protected void onDraw(Canvas canvas) {
        if (this.needsRecompute) {
            super.setEllipsize(null);
            String text = this.fullText;
            int lines = this.maxLines;
            boolean isEllipsized;
            if (lines != -1) {
                Layout layout = this.buildLayout(text);
                if (layout.getLineCount() > lines) {
                    // Example with maxLines 2 and a four-line layout: keep the characters up to
                    // the end of line index 1, trimmed, then drop words below until it fits.
                    text = this.fullText.substring(0, layout.getLineEnd(lines - 1)).trim();

                    // drop whole words until the text plus "..." fits
                    while(this.buildLayout(text + "...").getLineCount() > lines) {
                        int lastSpace = text.lastIndexOf(' ');
                        // With no space left, three characters are removed to make room and the
                        // loop stops without measuring again.
                        if (lastSpace == -1) {
                            text = text.substring(0, text.length() - 3);
                            break;
                        }

                        text = text.substring(0, lastSpace);
                    }

                    text = text + "...";
                    isEllipsized = true;
                } else {
                    isEllipsized = false;
                }
            } else {
                isEllipsized = false;
            }

            if (!text.equals(this.getText())) {
                // The guard stays up only for this setText, and finally lowers it even if setText
                // throws, so later outside changes are still recorded.
                this.changingText = true;

                try {
                    this.setText(text);
                } finally {
                    this.changingText = false;
                }
            }

            this.needsRecompute = false;
            if (isEllipsized != this.ellipsized) {
                this.ellipsized = isEllipsized;

                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    iterator.next();
                }
            }
        }

        super.onDraw(canvas);
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!this.changingText) {
            this.fullText = text.toString();
            this.needsRecompute = true;
        }

    }
}
