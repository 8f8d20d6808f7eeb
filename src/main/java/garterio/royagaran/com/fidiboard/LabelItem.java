/*
 * Wraps an existing row view holding a check icon and a label text. load binds a Label's name, and
 * setChecked stores the flag and swaps the icon. The checked state is kept apart from the label,
 * so calling load again leaves it unchanged.
 */
package garterio.royagaran.com.fidiboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;

public class LabelItem {

    private View mRoot;
    private ImageView mImage;
    private TextView mText;
    private Label mLabel;
    private boolean mIsChecked;

    public LabelItem(View view) {
        mRoot = view;
        mImage = (ImageView) view.findViewById(R.id.image_check);
        mText = (TextView) view.findViewById(R.id.text_lable);
    }

    public View load(Label label) {
        mLabel = label;
        mText.setText(label.getName());
        return mRoot;
    }

    public Label getLabel() {
        return mLabel;
    }

    /**
     * Setting the flag and the drawable together keeps the icon matching isChecked.
     */
    public void setChecked(boolean b) {
        mIsChecked = b;
        mImage.setImageResource(mIsChecked ? R.drawable.checkbox_ic_on : R.drawable.checkbox_ic);
    }

    public boolean isChecked() {
        return mIsChecked;
    }
}
