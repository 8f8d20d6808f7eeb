/*
 * Binds one ClubTransaction to a row view: the constructor looks up the five text views once, and
 * load fills them for a given list position and returns the same root view.
 */
package garterio.royagaran.com.user;

import android.view.View;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.util.NumberUtil;

public class TransactionItem {

    private View mRoot;

    private TextView mCounter;
    private TextView mName;
    private TextView mDate;

    private TextView mAmount;
    private TextView mPoints;

    public TransactionItem(View view) {
        mRoot = view;

        mCounter = (TextView) view.findViewById(R.id.text_counter);
        mName = (TextView) view.findViewById(R.id.text_name);
        mDate = (TextView) view.findViewById(R.id.text_date);

        mAmount = (TextView) view.findViewById(R.id.text_amount);
        mPoints = (TextView) view.findViewById(R.id.text_points);
    }

    public View load(ClubTransaction transaction, int position) {

        // Shows a one-based counter with a leading dot, so position 0 displays ".1".
        mCounter.setText("." + (position + 1));

        mName.setText(transaction.getProviderName());
        mDate.setText(transaction.getDate());

        // Amount and points are both formatted by NumberUtil.withSign before display.
        mAmount.setText(NumberUtil.withSign(transaction.getAmount()));
        mPoints.setText(NumberUtil.withSign(transaction.getPoints()));

        return mRoot;
    }
}
