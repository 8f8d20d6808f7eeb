/*
 * Turns an ImageView into a selectable tab that swaps its icon and background between a selected
 * and an unselected look, and reports clicks to an OnTabListener. A click only ever marks this tab
 * selected; a tab is deselected only through a setSelected(false) call from outside.
 */
package garterio.royagaran.com.activity;

import android.view.View;
import android.widget.ImageView;

import garterio.royagaran.com.R;

public class Tab implements View.OnClickListener {

    public interface OnTabListener {
        void onTabSelected(Tab tab);
    }

    private ImageView mImage;

    private int mId;

    private int mUnselectedRes;
    private int mSelectedRes;

    private boolean mIsSelected = false;

    private OnTabListener mOnTabListener;

    public Tab(View view, int id, int selectedRes, int unselectedRes, boolean isSelected, OnTabListener onTabListener){
        mImage = (ImageView)view;
        mImage.setOnClickListener(this);
        mId = id;
        mSelectedRes = selectedRes;
        mUnselectedRes = unselectedRes;
        // setSelected runs before the listener is stored, which is harmless because update never
        // calls the listener.
        setSelected(isSelected);
        mOnTabListener = onTabListener;
    }

    private void update(){
        if (mIsSelected){
            mImage.setBackgroundResource(R.drawable.tab_selected_app_theme);
            mImage.setImageResource(mSelectedRes);
        } else {
            mImage.setBackgroundColor(mImage.getContext().getResources().getColor(R.color.tabbar_tab_unselected_color));
            mImage.setImageResource(mUnselectedRes);
        }
    }

    /**
     * Returns the id given to the constructor, not the view's own id.
     */
    public int getId(){
        return mId;
    }

    public boolean isSelected(){
        return mIsSelected;
    }

    public void setSelected(boolean isSelected){
        mIsSelected = isSelected;
        update();
    }

    @Override
    public void onClick(View v) {
        // A click on a tab that is already selected still notifies the listener.
        mIsSelected = true;
        update();
        mOnTabListener.onTabSelected(this);
    }

}
