/*
 * A selectable filter label: it inflates item_filterfield into itself, styles the inner TextView
 * as selected or unselected, and when the text is tapped marks itself chosen and reports its
 * stored group and item to a listener. The listener, group and item are set together in one call;
 * until then a tap only changes the styling. A tap never deselects, so callers clear the choice
 * through setChosen(false).
 */
package garterio.royagaran.com.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import garterio.royagaran.com.R;

public class FilterFieldItem extends FrameLayout implements View.OnClickListener {
    private boolean mIsSelected;
    private OnFilterFieldSelectedListener mOnFilterFieldSelectedListener = null;
    private Object mItem;
    private TextView mText;
    private int mGroup;

    public FilterFieldItem(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_filterfield, this, true);
        mText = (TextView) findViewById(R.id.text);
        // The listener sits on the inner TextView, so only taps that reach the text select the
        // item.
        mText.setOnClickListener(this);

        mIsSelected = false;
        updateColors();
    }

    public void setChosen(boolean isSeleceted) {
        mIsSelected = isSeleceted;
        updateColors();
    }

    /**
     * update item colors after selection or deselection
     */
    private void updateColors() {
        if (mIsSelected) {
            mText.setTextColor(getResources().getColor(R.color.item_filterfield_selected_text_color));
            mText.setBackgroundResource(R.drawable.item_filterfield_selected_background);
        } else {
            // Unselected text takes a color state list, so its color can still follow the view's
            // states; selected text gets one fixed color.
            mText.setTextColor(getResources().getColorStateList(R.color.item_filterfield_text_color));
            mText.setBackgroundResource(R.drawable.item_filterfield_background);
        }
    }

    public void setOnFilterFieldSelectedListener(OnFilterFieldSelectedListener onFilterFieldSelectedListener, int group, Object item) {
        mOnFilterFieldSelectedListener = onFilterFieldSelectedListener;
        mGroup = group;
        mItem = item;
    }

    @Override
    public void onClick(View v) {
        // Selection happens before the callback, so the listener sees this item already chosen; a
        // repeat tap calls the listener again.
        setChosen(true);

        if (mOnFilterFieldSelectedListener != null) {
            mOnFilterFieldSelectedListener.onFilterFieldSelected(mGroup, mItem);
        }
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public interface OnFilterFieldSelectedListener {
        void onFilterFieldSelected(int group, Object item);
    }
}
