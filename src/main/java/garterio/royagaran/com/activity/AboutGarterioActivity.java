package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import garterio.royagaran.com.R;

/**
 * A plain text page about Garterio itself, beside AboutAppActivity's page about the app's makers.
 */
public class AboutGarterioActivity extends BaseActivity {

    /**
     * Takes no extras, since the whole page comes from the layout.
     */
    public static Intent getIntent(Context context){
        return new Intent(context, AboutGarterioActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same frame as AboutAppActivity: no action bar, so BaseActivity skips the custom title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutgarterio);
    }

    @Override
    protected String getScreenName() {
        // The screen name is the same string as the page title.
        return getString(R.string.aboutgarterio_title);
    }
}
