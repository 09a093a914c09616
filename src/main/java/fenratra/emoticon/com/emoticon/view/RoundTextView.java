/*
 * Builds a GradientDrawable background from the view's styled attributes, so a solid fill, rounded
 * corners and an optional border can be set in XML.
 */
package fenratra.emoticon.com.emoticon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import fenratra.emoticon.com.emoticon.R;

/**
 * 此控件主要应对背景为颜色，添加描边更方便，xml效果
 *
 */

public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context) {
        this(context,null);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices below are positions in the RoundTextView styleable array: 0 is the fill
        // color (default white), 1 the stroke color (default black), 2 the stroke width in pixels
        // (default 0) and 3 the corner radius (default 0).
        TypedArray typedArray= context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView,defStyleAttr,0);
        if (typedArray!=null){
            int strokeWidth=typedArray.getDimensionPixelSize(2, 0);
            int strokeColor=typedArray.getColor(1, Color.BLACK);
            float radius = typedArray.getDimension(3, 0);
            int color = typedArray.getColor(0, Color.WHITE);
            typedArray.recycle();
            GradientDrawable drawable=new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(radius);
            // With a width of 0 the drawable gets no border, and the stroke color read above is
            // not used.
            if (strokeWidth>0){
                drawable.setStroke(strokeWidth,strokeColor);
            }
            setBackground(drawable);
        }
    }

    /**
     * Changes only the fill and keeps the radius and stroke. The background must still be a
     * GradientDrawable, or the cast throws ClassCastException.
     */
    public void setBackgroungColor(@ColorInt int color){
        GradientDrawable bg = (GradientDrawable) getBackground();
        bg.setColor(color);
    }
}
