/*
 * A TextView that uses the typeface from FontUtil, regular or bold, and on devices before API 21
 * trims its measured height by a share of the text size. The bold, ignoreReduction and isTitle
 * attributes are read once in initialize; built without attributes, it gets the regular font and
 * the full trim. onMeasure applies the trim after the normal measurement, so it only ever shortens
 * the result.
 */
package garterio.royagaran.com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.util.FontUtil;

public class FontTextView extends TextView {
    /**
     * Share of the text size removed from the measured height; titles lose half of that share.
     */
    private static final float PADDING_REDUCTION_RATE = 0.7f;
    private FontUtil mFontUtil;
    private boolean mIgnoreReduction = false;
    private boolean mIsTitle = false;

    public FontTextView(Context context) {
        super(context);
        initialize(null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        mFontUtil = FontUtil.getInstance(getContext());

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.FontTextView, defStyle, 0);
            final boolean isBold = a.getBoolean(R.styleable.FontTextView_bold, false);
            mIgnoreReduction = a.getBoolean(R.styleable.FontTextView_ignoreReduction, false);
            mIsTitle = a.getBoolean(R.styleable.FontTextView_isTitle, false);
            a.recycle();

            setBold(isBold);
        } else {
            setBold(false);
        }

        // no height reduction from API 21 on
        if (Build.VERSION.SDK_INT >= 21) {
            // Runs after the attributes are read, so on API 21 and later it overrides
            // ignoreReduction and onMeasure never trims.
            mIgnoreReduction = true;
        }
    }

    public void setBold(boolean isBold) {
        setTypeface(isBold ? mFontUtil.getBoldFont() : mFontUtil.getFont());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A height fixed exactly by the parent is kept as given; only AT_MOST and UNSPECIFIED
        // heights are trimmed.
        if (!mIgnoreReduction && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (!mIsTitle) {
                // With a 20 px text size, a normal view loses (int)(20 × 0.7) = 14 px and a title
                // loses (int)(20 × 0.35) = 7 px.
                final int height = getMeasuredHeight() - (int) (getTextSize() * PADDING_REDUCTION_RATE);
                setMeasuredDimension(getMeasuredWidth(), height);
            } else {
                final int height = getMeasuredHeight() - (int) (getTextSize() * PADDING_REDUCTION_RATE / 2f);
                setMeasuredDimension(getMeasuredWidth(), height);
            }
        }
    }
}
