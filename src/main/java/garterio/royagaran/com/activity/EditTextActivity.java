/*
 * Lets the user edit one string. getIntent puts the starting text under KEY_TEXT and onCreate
 * shows it. The accept item returns the trimmed text under the same key with RESULT_OK, and cancel
 * returns RESULT_CANCELED with no data.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import garterio.royagaran.com.R;

public class EditTextActivity extends BaseActivity {

    public static final String KEY_TEXT="text";
    private EditText mEditText;
    /**
     * This static helper overloads the inherited getIntent(), which onCreate calls with no
     * arguments to read back the launch intent.
     */
    public static Intent getIntent(Context c, String text){
        Intent intent = new Intent(c, EditTextActivity.class);
        intent.putExtra(KEY_TEXT, text);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);
        mEditText = (EditText) findViewById(R.id.edit_text);
        Intent intent = getIntent();
        mEditText.setText(intent.getStringExtra(KEY_TEXT));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edittext, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_accept:
                Intent data = new Intent();
                // Drops leading and trailing spaces, so an input of "  hi " comes back as "hi".
                String text = mEditText.getText().toString().trim();

                data.putExtra(KEY_TEXT, text);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.menu_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;


            default:
                return false;
        }
        return true;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.edittext_lable);
    }
}
