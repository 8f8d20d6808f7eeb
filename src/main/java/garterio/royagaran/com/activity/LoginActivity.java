/*
 * Reads a user name and password and checks for a network. It then shows a blocking progress
 * dialog and sends the name with the MD5 of the password through NetworkManager.login.
 * mLoginCallback dismisses the dialog. It then either stores the user and hash in AppStatus and
 * finishes, or shows a toast and keeps the screen open. The typed password is kept in mPassword
 * between the click and the callback.
 */
package garterio.royagaran.com.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.network.LoginResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.util.Util;

/**
 * Logs a user in with a user name and password. The user and the password hash are stored, and
 * RESULT_OK is returned, only after the server accepts them.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private EditText mEditUsername;
    private EditText mEditPassword;

    /**
     * Set on each login click and read by the success callback; holds the untrimmed password text.
     */
    private String mPassword;

    private ProgressDialog mProgressDialog;

    /**
     * Every path through both methods dismisses the dialog shown in onClick.
     */
    private NetworkCallback mLoginCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            mProgressDialog.dismiss();

            final LoginResult result = (LoginResult) networkResult;

            if(result.isSuccessful()){
                Log.i(TAG, "Login was successful");
                final AppStatus appStatus = AppStatus.getIntance(LoginActivity.this);
                appStatus.setUser(result.getUser());
                // The MD5 of the same text sent at click time, so the stored hash matches what the
                // server accepted.
                appStatus.setPasswordHash(Util.md5(mPassword));
                setResult(RESULT_OK);
                finish();
            } else {
                // A rejected login keeps the screen open so the user can try again.
                Log.e(TAG, "Login failed. Wrong username/password");
                Toast.makeText(LoginActivity.this, R.string.login_error_wrong_password, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            Log.e(TAG, "Login error. code: " + errorCode, e);
            mProgressDialog.dismiss();
            // Only codes 1 and 2 show a toast; any other code is only logged, with the dialog
            // already dismissed.
            switch(errorCode){
                // internet error
                case 1:
                    Toast.makeText(LoginActivity.this, R.string.login_error_internet, Toast.LENGTH_LONG).show();
                    break;

                // content error
                case 2:
                    Toast.makeText(LoginActivity.this, R.string.login_error_content, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public static Intent getIntent(Context context){
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        mEditUsername = (EditText) findViewById(R.id.edit_username);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.button_login).setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot start a second login while one is running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.login_dialog_wait));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, acts as Back; no result is set, so the caller gets
        // RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        final AppStatus appStatus = AppStatus.getIntance(this);

        // With no network, no request is made and the dialog is not shown.
        if(!appStatus.hasNetwork()){
            Toast.makeText(this, R.string.login_error_no_internet, Toast.LENGTH_LONG).show();
        } else {
            // The user name is trimmed but the password is not, so leading or trailing spaces stay
            // part of the password.
            final String username = mEditUsername.getText().toString().trim();
            mPassword = mEditPassword.getText().toString();
            mProgressDialog.show();
            NetworkManager.login(username, Util.md5(mPassword), mLoginCallback);
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.login_title);
    }
}
