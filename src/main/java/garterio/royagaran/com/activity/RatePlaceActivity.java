/*
 * Shows one place's current average rating and lets the user score it on four criteria and attach
 * a written note, then posts that review. The place's id, name and rating arrive as intent extras
 * packed by getIntent, and onCreate reads them into the header. The note lives in mNote and
 * changes only through setNote, whether it comes from saved state or from EditTextActivity's
 * result. Pressing send reads the four bars, requires a note and a network, shows the blocking
 * dialog and passes everything to NetworkManager.sendReview. Its callback dismisses the dialog and
 * either finishes the screen or leaves it open for another try.
 */
package garterio.royagaran.com.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.SendReviewResult;
import garterio.royagaran.com.view.RatingBar;

public class RatePlaceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RatePlaceActivity";

    /**
     * Extra keys shared by getIntent and onCreate; KEY_NOTE is used only in the saved instance
     * state bundle.
     */
    private static final String KEY_PLACE_ID = "place_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_RATE = "rate";
    private static final String KEY_NOTE = "note";

    private TextView mTextTitle;
    private RatingBar mRatingTotal;
    private TextView mTextDescription;
    private RatingBar mRatingQuality;
    private RatingBar mRatingService;
    private RatingBar mRatingEnvironment;
    private RatingBar mRatingLocation;
    private View mButtonAddNote;
    private View mButtonEditNote;
    private View mButtonSend;
    private TextView mTextNote;
    private ProgressDialog mProgressDialog;

    private String mPlaceId;
    /**
     * Either null or trimmed, non-empty text, since setNote is its only writer; null means there
     * is no note and blocks sending.
     */
    private String mNote;

    /**
     * Both methods dismiss the dialog first, since it was shown right before sendReview and only
     * this callback or onDestroy closes it.
     */
    private NetworkCallback mSendPostCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            mProgressDialog.dismiss();
            final SendReviewResult result = (SendReviewResult) networkResult;

            if(result.isSuccessful()){
                Toast.makeText(RatePlaceActivity.this, R.string.rateplace_successful, Toast.LENGTH_LONG).show();
                // Only a successful result closes the screen; after a rejected review the ratings
                // and note stay, so the user can send again.
                finish();
            } else {
                Toast.makeText(RatePlaceActivity.this, R.string.rateplace_unsucceessful, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            mProgressDialog.dismiss();
            Log.e(TAG, "Failed to post the rating.", e);

            // Code 2 gets its own message; every other code, including any not listed here, falls
            // to the network error message.
            switch(errorCode){
                // content error
                case 2:
                    Toast.makeText(RatePlaceActivity.this, R.string.rateplace_error_content, Toast.LENGTH_LONG).show();
                    break;

                default:
                    Toast.makeText(RatePlaceActivity.this, R.string.rateplace_error_network, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Builds the launch intent from a Place; onCreate reads all three extras, and a missing rate
     * reads as 0.
     */
    public static Intent getIntent(Context context, Place place){
        final Intent intent = new Intent(context, RatePlaceActivity.class);
        intent.putExtra(KEY_PLACE_ID, place.getId());
        intent.putExtra(KEY_NAME, place.getName());
        intent.putExtra(KEY_RATE, place.getRate());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rateplace);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mRatingTotal = (RatingBar) findViewById(R.id.rate_total);
        mTextDescription = (TextView) findViewById(R.id.text_rate_desc);
        mRatingQuality = (RatingBar) findViewById(R.id.rating_quality);
        mRatingService = (RatingBar) findViewById(R.id.rating_service);
        mRatingEnvironment = (RatingBar) findViewById(R.id.rating_environment);
        mRatingLocation = (RatingBar) findViewById(R.id.rating_location);

        mButtonAddNote = findViewById(R.id.button_add_note);
        mButtonEditNote = findViewById(R.id.button_edit_note);
        mButtonSend = findViewById(R.id.button_post);
        mTextNote = (TextView) findViewById(R.id.text_note);

        final Intent intent = getIntent();

        mPlaceId = intent.getStringExtra(KEY_PLACE_ID);
        double rate = intent.getDoubleExtra(KEY_RATE, 0);
        // Truncates down to one decimal so the bar and the text agree, e.g. 3.87 gives floor(38.7)
        // = 38, then 3.8.
        rate = Math.floor(rate * 10) / 10;

        mTextTitle.setText(intent.getStringExtra(KEY_NAME));
        mRatingTotal.setRate((float) rate);
        // The overall bar only displays the stored average; the user rates through the four
        // criteria bars.
        mRatingTotal.setEnabled(false);
        mTextDescription.setText(String.format(getString(R.string.rateplace_rate_desc), rate));

        mButtonAddNote.setOnClickListener(this);
        mButtonEditNote.setOnClickListener(this);
        mButtonSend.setOnClickListener(this);

        // A note written before the screen was recreated is kept.
        setNote(savedInstanceState == null ? null : savedInstanceState.getString(KEY_NOTE));

        // setCancelable(false) keeps the user from dismissing the dialog while a review is in
        // flight; it is shown only from onClick.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.rateplace_progress));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the cleaned note, possibly null, so onCreate can pass it back through setNote.
        outState.putString(KEY_NOTE, mNote);
    }

    @Override
    protected void onDestroy() {
        // A review still being sent must not leave its dialog on a window that is gone.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rateplace, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, closes the screen.
        finish();
        return true;
    }

    /**
     * Normalises the note: null, empty or whitespace-only input all become null, and anything else
     * is trimmed, e.g. "  nice  " becomes "nice". It then shows the text and toggles the two
     * buttons so exactly one of add and edit is visible; INVISIBLE rather than GONE keeps their
     * layout space.
     */
    private void setNote(String note){
        if(note == null){
            mNote = null;
        } else {
            mNote = note.trim();
        }

        if(mNote != null && mNote.length() == 0){
            mNote = null;
        }

        mTextNote.setText(mNote);

        if(mNote != null){
            mButtonAddNote.setVisibility(View.INVISIBLE);
            mButtonEditNote.setVisibility(View.VISIBLE);
        } else {
            mButtonAddNote.setVisibility(View.VISIBLE);
            mButtonEditNote.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.button_post:
                AppStatus appStatus = AppStatus.getIntance(this);
                // The bars are read before validation, so whatever they show at the moment of the
                // tap is what gets sent.
                float quality = mRatingQuality.getRate();
                float service = mRatingService.getRate();
                float environment = mRatingEnvironment.getRate();
                float location = mRatingLocation.getRate();

                // Checks run in order: a missing note is reported before a missing network, and
                // only when both pass is the dialog shown and the request sent.
                if(mNote == null || mNote.length() <= 0){
                    Toast.makeText(this, R.string.rateplace_error_empty_comment, Toast.LENGTH_SHORT).show();
                } else if(!appStatus.hasNetwork()){
                    Toast.makeText(this, R.string.rateplace_error_no_network, Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDialog.show();
                    NetworkManager.sendReview(mPlaceId, mNote, quality, service, environment, location, appStatus, mSendPostCallback);
                }
                break;

            case R.id.button_add_note:
            case R.id.button_edit_note:
                // Both buttons open the same editor seeded with the current note, null when there
                // is none; the request code is not checked when the result comes back.
                startActivityForResult(EditTextActivity.getIntent(this, mNote), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result changes the note; cancelling the editor leaves the current note
        // untouched.
        if(resultCode == RESULT_OK){
            setNote(data.getStringExtra(EditTextActivity.KEY_TEXT));
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.rateplace_title);
    }
}
