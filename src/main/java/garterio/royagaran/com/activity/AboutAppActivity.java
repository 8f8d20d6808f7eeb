/*
 * Shows a title-less about screen with two buttons: one opens a products web page in whatever
 * viewer the system picks, the other starts an email send intent with a fixed recipient and a
 * preset subject. The activity itself is the click listener for both buttons and chooses the
 * action by the clicked view's id.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import garterio.royagaran.com.R;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener {

    public static Intent getIntent(Context context){
        return new Intent(context, AboutAppActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; it also makes BaseActivity.onPostCreate skip the custom
        // action bar title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutapp);
        findViewById(R.id.button_products).setOnClickListener(this);
        findViewById(R.id.button_contact).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        final Intent intent;
        switch(v.getId()) {
            case R.id.button_products:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://studio.example/#products"));

                startActivity(intent);
                break;

            case R.id.button_contact:
                // ACTION_SEND with type text/html lets the user pick any app that accepts that
                // type.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@studio.example"});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contacted through Garterio");
                startActivity(intent);

                break;
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.about_app_title);
    }
}
