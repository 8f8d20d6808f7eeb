/*
 * Collects a new account's name, family name, username, email and password, registers the account
 * and then logs it straight in. Every edit reruns verifyInputs, which stores the trimmed fields
 * and sets mValidity to the first failing check. onClick then only reads mValidity to start signup
 * or show the matching message. The signup callback chains into login with Util.md5 of the
 * password, and the login callback stores the user and hash in AppStatus, sets the activity result
 * and finishes. The progress dialog stays up across both requests.
 */
package garterio.royagaran.com.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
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
import garterio.royagaran.com.network.SignupResult;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.util.Util;

public class SignupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SignupActivity";

    private EditText mEditName;
    private EditText mEditFamilyName;
    private EditText mEditUsername;
    private EditText mEditEmail;
    private EditText mEditPassword;
    private EditText mEditPasswordVerify;
    private View mButtonSignup;

    private String mName;
    private String mFamilyName;
    private String mUsername;
    private String mEmail;
    private String mPassword;
    /**
     * VALID or one INVALID_* code, matching the field text as of the last verifyInputs call.
     */
    private int mValidity;

    private ProgressDialog mProgressDialog;

    /**
     * VALID is -1 so it cannot clash with the field codes 0 to 5, which follow the order in which
     * the fields are checked.
     */
    private static final int VALID = -1;
    private static final int INVALID_NAME = 0;
    private static final int INVALID_FAMILY_NAME = 1;
    private static final int INVALID_USERNAME = 2;
    private static final int INVALID_EMAIL = 3;
    private static final int INVALID_PASSWORD = 4;
    private static final int INVALID_PASSWORD_VERIFY = 5;

    /**
     * Accepts a local part of letters, digits, underscores, hyphens or plus signs with optional
     * dot-separated parts, then an @, a domain of dot-separated labels, and a final label of at
     * least two letters.
     */
    protected static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * One or more letters, digits, dots, underscores or hyphens; spaces and other symbols fail.
     */
    protected static final String USERNAME_REGEX = "[a-zA-Z0-9\\._\\-]+";

    private TextWatcher mValidityTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change in any of the six fields, so the stored values and mValidity
            // are current when the button is tapped.
            verifyInputs();
        }
    };

    private NetworkCallback mSignupCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            Log.i(TAG, "Signup operation was succesful");
            final SignupResult result = (SignupResult) networkResult;
            Toast.makeText(SignupActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();

            if(result.isSuccessful()){
                Log.i(TAG, "Signed up");
                // Signup sends the password as typed, while login sends Util.md5 of it. The dialog
                // is not dismissed here because it stays up until the login callback.
                NetworkManager.login(mUsername, Util.md5(mPassword), mLoginCallback);
            } else {
                // A rejected signup keeps the screen open with the server's message already shown,
                // so the user can correct the input and retry.
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            Log.e(TAG, "Signup error. code: " + errorCode, e);
            mProgressDialog.dismiss();
            // Only codes 1 and 2 show a toast; any other code just logs and closes the dialog.
            switch(errorCode){
                // internet error
                case 1:
                    Toast.makeText(SignupActivity.this, R.string.signup_error_internet, Toast.LENGTH_LONG).show();
                    break;

                // content error
                case 2:
                    Toast.makeText(SignupActivity.this, R.string.signup_error_content, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private NetworkCallback mLoginCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            mProgressDialog.dismiss();

            final LoginResult result = (LoginResult) networkResult;

            // Every outcome of the login request finishes the screen; RESULT_OK, with the user and
            // password hash stored in AppStatus, is set only when login succeeds.
            if(result.isSuccessful()){
                Log.i(TAG, "Login was successful");
                setResult(RESULT_OK);
                final User user = result.getUser();
                final AppStatus appStatus = AppStatus.getIntance(SignupActivity.this);
                appStatus.setUser(user);
                appStatus.setPasswordHash(Util.md5(mPassword));
            } else {
                Log.e(TAG, "Login after signup failed. Wrong username/password");
                setResult(RESULT_CANCELED);
            }

            finish();
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            Log.e(TAG, "Login error. code: " + errorCode, e);
            mProgressDialog.dismiss();
            // This login runs only after a successful signup, yet a failure here still reports
            // RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    public static Intent getIntent(Context context){
        return new Intent(context, SignupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        final ActionBar actionBar = getSupportActionBar();
        // Shows the home arrow; onOptionsItemSelected treats it, and any other item, as a back
        // press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditFamilyName = (EditText) findViewById(R.id.edit_familyname);
        mEditUsername = (EditText) findViewById(R.id.edit_username);
        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditPasswordVerify = (EditText) findViewById(R.id.edit_password_verify);
        mButtonSignup = findViewById(R.id.button_signup);

        mEditName.addTextChangedListener(mValidityTextWatcher);
        mEditFamilyName.addTextChangedListener(mValidityTextWatcher);
        mEditUsername.addTextChangedListener(mValidityTextWatcher);
        mEditEmail.addTextChangedListener(mValidityTextWatcher);
        mEditPassword.addTextChangedListener(mValidityTextWatcher);
        mEditPasswordVerify.addTextChangedListener(mValidityTextWatcher);
        mButtonSignup.setOnClickListener(this);

        // Sets mValidity before any typing; with all fields empty the first check fails, giving
        // INVALID_NAME.
        verifyInputs();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.signup_dialog_wait));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Checks stop at the first failure, in a fixed order: name, family name, username, email,
     * password length, password match. For example, an empty name with a bad email yields
     * INVALID_NAME, and fixing the name then yields INVALID_EMAIL. Name, family name, username and
     * email are trimmed. The password and its confirmation are used untrimmed, so spaces count
     * toward the six-character minimum and must match exactly.
     */
    private void verifyInputs(){
        mName = mEditName.getText().toString().trim();
        mFamilyName = mEditFamilyName.getText().toString().trim();
        mUsername = mEditUsername.getText().toString().trim();
        mEmail = mEditEmail.getText().toString().trim();
        mPassword = mEditPassword.getText().toString();
        boolean isValid = true;
        mValidity = VALID;

        isValid &= mName.length() > 0;
        if(!isValid)
            mValidity = INVALID_NAME;
        else {
            isValid &= mFamilyName.length() > 0;
            if(!isValid)
                mValidity = INVALID_FAMILY_NAME;
            else {
                isValid &= mUsername.length() > 0 && mUsername.matches(USERNAME_REGEX);
                if (!isValid)
                    mValidity = INVALID_USERNAME;
                else {
                    isValid &= mEmail.matches(EMAIL_REGEX);
                    if (!isValid)
                        mValidity = INVALID_EMAIL;
                    else {
                        isValid &= mPassword.length() >= 6;
                        if (!isValid)
                            mValidity = INVALID_PASSWORD;
                        else {
                            isValid &= mPassword.equals(mEditPasswordVerify.getText().toString());
                            if (!isValid)
                                mValidity = INVALID_PASSWORD_VERIFY;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final AppStatus appStatus = AppStatus.getIntance(this);

        // The network check comes first, so with no network even invalid input shows only the
        // no-internet message.
        if(!appStatus.hasNetwork()){
            Toast.makeText(this, R.string.signup_error_no_internet, Toast.LENGTH_LONG).show();
        } else {
            switch(mValidity){
                case VALID:
                    // The dialog is shown before the request so it covers both the signup and the
                    // login that follows it.
                    mProgressDialog.show();
                    NetworkManager.signup(mName, mFamilyName, mUsername, mEmail, mPassword, mSignupCallback);
                    break;

                case INVALID_NAME:
                    Toast.makeText(this, R.string.signup_invalid_name, Toast.LENGTH_LONG).show();
                    break;

                case INVALID_FAMILY_NAME:
                    Toast.makeText(this, R.string.signup_invalid_familyname, Toast.LENGTH_LONG).show();
                    break;

                case INVALID_USERNAME:
                    Toast.makeText(this, R.string.signup_invalid_username, Toast.LENGTH_LONG).show();
                    break;

                case INVALID_EMAIL:
                    Toast.makeText(this, R.string.signup_invalid_email, Toast.LENGTH_LONG).show();
                    break;

                case INVALID_PASSWORD:
                    Toast.makeText(this, R.string.signup_invalid_password, Toast.LENGTH_LONG).show();
                    break;

                case INVALID_PASSWORD_VERIFY:
                    Toast.makeText(this, R.string.signup_invalid_password_verify, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.signup_title);
    }
}
