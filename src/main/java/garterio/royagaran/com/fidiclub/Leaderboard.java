/*
 * Parses a leaderboard JSON object into two ordered lists of LeaderPerson: one for the overall top
 * members and one for the last seven days. Instances can be created only through fromJson. If an
 * array or member field is missing, getJSONArray, getString or getInt throws JSONException, and no
 * partial result is returned.
 */
package garterio.royagaran.com.fidiclub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leaderboard {

  private static final String TOP_30 = "Top30Members";
  private static final String TOP_WEEK = "SevenDaysTopMembers";
  private List<LeaderPerson> mTop30;
  private List<LeaderPerson> mTopWeek;

  public static Leaderboard fromJson(JSONObject jLeaderboard) throws JSONException {
    Leaderboard leaderboard = new Leaderboard();

    JSONArray jTop30 = jLeaderboard.getJSONArray(TOP_30);
    // Each list is presized to its array length and filled in array order, so index i matches the
    // i-th entry.
    leaderboard.mTop30 = new ArrayList<>(jTop30.length());
    for (int i = 0; i < jTop30.length(); i++)
      leaderboard.mTop30.add(LeaderPerson.fromJson(jTop30.getJSONObject(i)));

    JSONArray jTopWeek = jLeaderboard.getJSONArray(TOP_WEEK);
    leaderboard.mTopWeek = new ArrayList<>(jTopWeek.length());
    for (int i = 0; i < jTopWeek.length(); i++)
      leaderboard.mTopWeek.add(LeaderPerson.fromJson(jTopWeek.getJSONObject(i)));

    return leaderboard;
  }

  private Leaderboard() {
    // Prevent instantiation
  }

  public List<LeaderPerson> getTop30() {
    return mTop30;
  }

  public List<LeaderPerson> getTopWeek() {
    return mTopWeek;
  }

  /**
   * One ranked member. All five fields are read from JSON, though only the name and points have
   * getters.
   */
  public static class LeaderPerson {

    private static final String NAME = "FullName";
    private static final String POINTS = "Points";
    private static final String LAST_POINTS_ACHIEVED = "LastPointsAchevied";
    private static final String LAST_TRANSACTION_DATE = "LastTransactionDate";
    private static final String TOTAL_TRANSACTIONS = "TotalTransactionsCount";
    private String mName, mLastTransactionDate;
    private int mPoints, mLastPointsAcheived, mTotalTransactions;

    /**
     * Every field is required; getInt throws if a value is missing or not numeric.
     */
    private static LeaderPerson fromJson(JSONObject jLeader) throws JSONException {
      LeaderPerson leader = new LeaderPerson();
      leader.mName = jLeader.getString(NAME);
      leader.mPoints = jLeader.getInt(POINTS);
      leader.mLastPointsAcheived = jLeader.getInt(LAST_POINTS_ACHIEVED);
      leader.mLastTransactionDate = jLeader.getString(LAST_TRANSACTION_DATE);
      leader.mTotalTransactions = jLeader.getInt(TOTAL_TRANSACTIONS);
      return leader;
    }

    private LeaderPerson() {
      // Prevent instantiation
    }

    public String getName() {
      return mName;
    }

    public int getPoints() {
      return mPoints;
    }
  }
}
