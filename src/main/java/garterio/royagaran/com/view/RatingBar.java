/*
 * A five-star rating control: a ViewGroup holding five square StarView children in a row, each
 * filled up to a pixel position so fractional ratings show as partly filled stars. The rate is
 * stored as a fraction of the whole bar, 0 to 1, but setRate, getRate and the rate attribute use
 * stars, 0 to 5. onMeasure aims for a bar five times as wide as it is tall; onLayout takes the
 * star size from the height, centres the bar and then calls updateRate, which turns the fraction
 * into per-star fill positions. Touches set the rate in half-star steps.
 */
package garterio.royagaran.com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import garterio.royagaran.com.R;

@SuppressLint("ClickableViewAccessibility")
public class RatingBar extends ViewGroup {
    private static final int STARS_COUNT = 5;
    private static final int DEFAULT_COLOR_FILLED = 0xFFFEC000;
    private static final int MINIMUM_HEIGHT = 72;
    private static final int DEFAULT_COLOR_EMPTY = 0x33000000;
    private float mRate;//fraction of the whole widget that is filled
    private StarView[] mStars;
    /**
     * Set in onLayout: mLeft is the bar's offset from the left edge, mWidth the bar width and
     * mHeight the side of each star; the touch and fill maths use these.
     */
    private int mLeft;
    private int mWidth;
    private int mHeight;
    /**
     * Mirrors setEnabled; while false, onTouchEvent ignores touches.
     */
    private boolean mIsEnabled = true;

    public RatingBar(Context context) {
        super(context);
        initialize(null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        mStars = new StarView[STARS_COUNT];
        for (int i = 0; i < STARS_COUNT; i++) {
            mStars[i] = new StarView(getContext());
            addView(mStars[i]);
        }

        mRate = 0;
        setColorFilled(DEFAULT_COLOR_FILLED);
        setColorEmpty(DEFAULT_COLOR_EMPTY);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RatingBar);
            // The rate attribute is in stars, as setRate takes it. Without attributes the stars keep
            // the default colors.
            mRate = a.getFloat(R.styleable.RatingBar_rate, 0f) / STARS_COUNT;
            final int colorFilled = a.getColor(R.styleable.RatingBar_rateFilledColor, DEFAULT_COLOR_FILLED);
            final int colorEmpty = a.getColor(R.styleable.RatingBar_rateUnfilledColor, DEFAULT_COLOR_EMPTY);
            setColorFilled(colorFilled);
            setColorEmpty(colorEmpty);
            a.recycle();
        }
    }

    public void setColorFilled(int color) {
        for (StarView star : mStars) {
            star.setColorFilled(color);
        }
    }

    public void setColorEmpty(int color) {
        for (StarView star : mStars) {
            star.setColorEmpty(color);
        }
    }

    /**
     * Takes stars, so setRate(3) stores 0.6; getRate multiplies back to 3.
     */
    public void setRate(float rate) {
        mRate = rate / STARS_COUNT;
        updateRate();
    }

    public float getRate() {
        return mRate * STARS_COUNT;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mIsEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves a disabled bar's touches to other handlers.
        if (!mIsEnabled)
            return false;

        float position = event.getX();
        // Touches left of the bar clear it and touches right of it fill it, so dragging past
        // either end gives 0 or 5 stars.
        if (position < mLeft) {
            mRate = 0;
        } else if (position > mLeft + mWidth) {
            mRate = 1;
        } else {
            // Snaps to the nearest half star: with mLeft 50 and mWidth 500, x = 283 gives 0.466,
            // which is 2.33 stars; round(4.66) = 5 gives 2.5 stars, stored as 0.5.
            mRate = (event.getX() - mLeft) / mWidth;
            mRate *= STARS_COUNT;
            mRate = Math.round(mRate * 2) / 2.0f;
            mRate /= STARS_COUNT;
        }

        updateRate();
        // Consuming the event keeps later move events coming, so a drag updates the rate as it
        // goes.
        return true;
    }

    private void updateRate() {
        // mHeight is 0 until the first layout; returning here also keeps the division below from
        // dividing by zero.
        if (mHeight == 0)
            return;

        // With mWidth 500, mHeight 100 and mRate 0.5, whole is 250 px: two stars are full at 100,
        // the third is filled to 50 and the last two are empty.
        int whole = (int) (mWidth * mRate);
        int filledStars = whole / mHeight;
        int middle = whole - mHeight * filledStars;

        int i;
        for (i = 0; i < filledStars; i++) {
            mStars[i].setPosition(mHeight);
        }

        // At a full rate filledStars is 5 and there is no partial star, so mStars[5] is never
        // touched.
        if (filledStars != STARS_COUNT) {
            mStars[filledStars].setPosition(middle);
            for (i = filledStars + 1; i < STARS_COUNT; i++) {
                mStars[i].setPosition(0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // If the height is less than a fifth of the width, the bar shrinks to five heights wide
        // and is centred: 600 by 100 gives mWidth 500 and mLeft 50.
        mWidth = r - l;
        mHeight = b - t;
        if (mHeight < mWidth / STARS_COUNT) {
            mWidth = mHeight * STARS_COUNT;
        }
        mLeft = (r - l - mWidth) / 2;
        int top = (b - t - mHeight) / 2;

        for (int j = 0; j < STARS_COUNT; j++) {
            // Stars are squares of side mHeight placed edge to edge from mLeft.
            mStars[j].layout(mLeft + mHeight * j, top, mLeft + mHeight * (j + 1),
                    top + mHeight);
        }

        updateRate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Every branch measures a bar five times as wide as tall, up to integer division; the
        // cases differ only in which side the spec decides.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                switch (heightMode) {
                    case MeasureSpec.AT_MOST: {
                        int minWidth = height * STARS_COUNT;
                        int smallWidth = width / STARS_COUNT;
                        // Limits of 400 by 100 give 400 by 80, since 500 would be too wide; limits
                        // of 600 by 100 give 500 by 100.
                        if (minWidth > width) {
                            setMeasuredDimension(width, smallWidth);
                        } else {
                            setMeasuredDimension(minWidth, height);
                        }
                        break;
                    }
                    case MeasureSpec.EXACTLY: {
                        // An exact height fixes the star size, and the width follows from it.
                        int minWidth = height * STARS_COUNT;
                        setMeasuredDimension(minWidth, height);
                        break;
                    }
                    default: {
                        int smallWidth = width / STARS_COUNT;
                        setMeasuredDimension(width, smallWidth);
                        break;
                    }
                }
                break;
            case MeasureSpec.EXACTLY: {
                int smallWidth = width / STARS_COUNT;
                switch (heightMode) {
                    case MeasureSpec.AT_MOST:
                        // With an exact width of 500, a height limit of 120 gives 500 by 100,
                        // while a limit of 80 gives 400 by 80.
                        if (smallWidth <= height) {
                            setMeasuredDimension(width, smallWidth);
                        } else {
                            int minWidth = height * STARS_COUNT;
                            setMeasuredDimension(minWidth, height);
                        }
                        break;
                    case MeasureSpec.EXACTLY:
                        // The smaller fit wins: width 500 with height 80 gives 400 by 80, and with
                        // height 150 gives 500 by 100.
                        if (smallWidth < height) {
                            setMeasuredDimension(width, smallWidth);
                        } else {
                            int minWidth = height * STARS_COUNT;
                            setMeasuredDimension(minWidth, height);
                        }
                        break;
                    default:
                        setMeasuredDimension(width, smallWidth);
                        break;
                }
                break;
            }
            // With the width unspecified, a given height sets the star size.
            default:
                switch (heightMode) {
                    case MeasureSpec.EXACTLY:
                    case MeasureSpec.AT_MOST:
                        int minWidth = height * STARS_COUNT;
                        setMeasuredDimension(minWidth, height);
                        break;
                    case MeasureSpec.UNSPECIFIED:
                    default:
                        // With no constraint at all, falls back to a fixed bar of MINIMUM_HEIGHT
                        // pixel stars.
                        setMeasuredDimension(MINIMUM_HEIGHT * STARS_COUNT, MINIMUM_HEIGHT);
                }
                break;
        }
    }

    /**
     * Holds the rate in a Parcel after the base view state; the Parcel constructor reads the float
     * in the same order writeToParcel writes it.
     */
    public static class SaveState extends BaseSavedState {
        /**
         * Parcelable needs this static CREATOR to rebuild SaveState objects and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<SaveState> CREATOR = new Parcelable.Creator<SaveState>() {

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }

            @Override
            public SaveState createFromParcel(Parcel parcel) {
                return new SaveState(parcel);
            }
        };
        private float mRate;

        public SaveState(Parcel source) {
            super(source);
            mRate = source.readFloat();
        }

        public SaveState(Parcelable superState, float rate) {
            super(superState);
            mRate = rate;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(mRate);
        }

    }

    /**
     * One star. onLayout builds a path tracing the star and then the view's bounds. onDraw paints
     * the empty color clipped by that path, then paints the filled color clipped against the path
     * plus a rectangle from mPosition to the right edge, so the fill boundary moves with
     * setPosition.
     */
    private static class StarView extends View {
        /**
         * Inner vertices lie at this fraction of the outer radius.
         */
        private static final float SECONDARY_RADIUS_PORTION = 0.381966f;
        /**
         * Minus a quarter turn, so the first point is straight up on a canvas whose y axis points
         * down.
         */
        private static final float START_DEGREE = -(float) (Math.PI) / 2.0f;
        private static final double DEGREE_STEP = Math.PI / 5;
        private PointF mCenter;
        private float mRadious;
        private int mWidth;
        private int mHeight;
        private Path mPath;
        private Path mDrawingPath;
        private Path mMiddlePath;
        private Paint mPaintFilled;
        private Paint mPaintEmpty;
        private int mPosition = 220;

        public StarView(Context context) {
            super(context);
            initialize();
        }

        public StarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize();
        }

        private void initialize() {
            // Draws through a software layer, so the software canvas carries out the path clips in
            // onDraw.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mCenter = new PointF();
            mPaintFilled = new Paint();
            mPaintFilled.setStyle(Paint.Style.FILL);
            mPaintFilled.setAntiAlias(true);
            mPaintEmpty = new Paint();
            mPaintEmpty.setStyle(Paint.Style.FILL);
            mPaintEmpty.setAntiAlias(true);

            mPath = new Path();
            mMiddlePath = new Path();
            mDrawingPath = new Path();
            mDrawingPath.setFillType(Path.FillType.INVERSE_WINDING);
        }

        public void setColorFilled(int color) {
            mPaintFilled.setColor(color);
            invalidate();
        }

        public void setColorEmpty(int color) {
            mPaintEmpty.setColor(color);
            invalidate();
        }

        /**
         * Pixel x within the star where the filled part ends; updateRate passes 0 for empty and
         * the star size for full.
         */
        public void setPosition(int position) {
            mPosition = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.save();
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
            canvas.drawPaint(mPaintEmpty);

            canvas.restore();
            mMiddlePath.reset();
            // Rebuilt on every draw, so the current mPosition is used.
            mMiddlePath.addRect(mPosition, 0, mWidth, mHeight, Path.Direction.CCW);
            mDrawingPath.set(mPath);
            mDrawingPath.addPath(mMiddlePath);

            canvas.save();
            canvas.clipPath(mDrawingPath, Region.Op.DIFFERENCE);
            canvas.drawPaint(mPaintFilled);
            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            mWidth = right - left;
            mHeight = bottom - top;

            // Centre and radius come from the padded area, so the star fits within its smaller
            // side.
            int availableWidth = (mWidth - getPaddingLeft() - getPaddingRight());
            int availableHeight = (mHeight - getPaddingTop() - getPaddingBottom());
            mCenter.x = getPaddingLeft() + availableWidth / 2.0f;
            mCenter.y = getPaddingTop() + availableHeight / 2.0f;
            mRadious = Math.min(availableWidth, availableHeight) / 2.0f;

            float currentDegree = START_DEGREE;
            mPath.reset();
            mPath.moveTo(mCenter.x + (float) (mRadious * Math.cos(currentDegree)), mCenter.y + (float) (mRadious * Math.sin(currentDegree)));
            // Each turn advances two steps of a tenth of a circle, adding an inner vertex and then
            // an outer one; five turns give ten vertices and end back at the top point. The count
            // comes from STARS_COUNT, which therefore also sets the number of points.
            for (int i = 0; i < STARS_COUNT; i++) {
                currentDegree += DEGREE_STEP;
                mPath.lineTo(mCenter.x + (float) (mRadious * SECONDARY_RADIUS_PORTION * Math.cos(currentDegree)), mCenter.y + (float) (mRadious * SECONDARY_RADIUS_PORTION * Math.sin(currentDegree)));
                currentDegree += DEGREE_STEP;
                mPath.lineTo(mCenter.x + (float) (mRadious * Math.cos(currentDegree)), mCenter.y + (float) (mRadious * Math.sin(currentDegree)));
            }
            // The contour then runs to the view's corners and closes at the top point, so one path
            // holds both the star and the view's bounds.
            mPath.lineTo(0, 0);
            mPath.lineTo(0, mHeight);
            mPath.lineTo(mWidth, mHeight);
            mPath.lineTo(mWidth, 0);
            mPath.close();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Keeps the star square: with one side unspecified, the other is used for both; with
            // both unspecified, the smaller suggested minimum; otherwise, the smaller given size.
            if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
                if (widthMode != MeasureSpec.UNSPECIFIED) {
                    setMeasuredDimension(width, width);
                } else if (heightMode != MeasureSpec.UNSPECIFIED) {
                    setMeasuredDimension(height, height);
                } else {
                    int minSquare = Math.min(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
                    setMeasuredDimension(minSquare, minSquare);
                }
            } else {
                int square = Math.min(width, height);
                setMeasuredDimension(square, square);
            }
        }
    }
}
