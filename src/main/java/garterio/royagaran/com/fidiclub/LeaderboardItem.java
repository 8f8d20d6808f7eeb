/*
 * Holds the views of one leaderboard row and fills them from a zero-based position and a
 * LeaderPerson, returning the same root view for reuse.
 */
package garterio.royagaran.com.fidiclub;

import android.view.View;
import android.widget.TextView;

import garterio.royagaran.com.R;

public class LeaderboardItem {

  private View mRoot;
  private TextView mCounter, mPoints, mName;

  public LeaderboardItem(View view) {
    mRoot = view;
    mCounter = (TextView) view.findViewById(R.id.text_counter);
    mPoints = (TextView) view.findViewById(R.id.text_points);
    mName = (TextView) view.findViewById(R.id.text_name);
  }

  public View load(int position, Leaderboard.LeaderPerson leaderPerson) {
    // The rank is the position plus one, written after a dot, so position 0 shows ".1".
    mCounter.setText("."+(position+1));
    mPoints.setText(""+leaderPerson.getPoints());
    mName.setText(leaderPerson.getName());
    return mRoot;
  }
}
