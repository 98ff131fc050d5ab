package indian.plusone.phone.launcher.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.widget.PasscodeLockLayout;

import java.util.concurrent.Executor;

/**
 * Creates, verifies or changes the recovery passcode. The caller gets RESULT_OK after a successful
 * verify or create, or RESULT_CANCELED when the user cancels.
 */
public class PasscodeLockActivity extends FragmentActivity {

    /**
     * Request code for the device credential screen; a confirmed credential resets the passcode
     * like a passed biometric check.
     */
    private static final int CODE_AUTHENTICATION_VERIFICATION = 241;
    private PasscodeLockLayout mPasscodeLayout;
    private boolean createNew = false;

    public void onBackPressed(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.reset_lock);
        if (item != null) {
            item.setTitle(R.string.menu_reset_passcode);
            // The reset item only appears when onCreate found an existing passcode and the device
            // can authenticate.
            item.setVisible(showResetOption);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True when strong biometrics are usable, otherwise when the keyguard has a PIN, pattern or
     * password.
     */
    boolean isSecured() {
        if (BiometricManager.from(this).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        } else {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            return mKeyguardManager.isKeyguardSecure();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reset_lock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.reset_lock) {
            // The no-argument canAuthenticate check differs from the BIOMETRIC_STRONG check in
            // isSecured, so these two branches can disagree on a device.
            if (BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                Executor executor = ContextCompat.getMainExecutor(this);
                BiometricPrompt biometricPrompt =
                        new BiometricPrompt(this, executor, getAuthenticationCallback());
                biometricPrompt.authenticate(buildBiometricPrompt());
            } else {
                // createConfirmDeviceCredentialIntent needs API 21, so on older devices without
                // usable biometrics the reset item does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (mKeyguardManager.isKeyguardSecure()) {
                        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(
                                getString(R.string.reset_lock_title_passcode),
                                getString(R.string.reset_lock_msg_passcode));
                        startActivityForResult(intent, CODE_AUTHENTICATION_VERIFICATION);
                    }
                }
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.reset_lock_title_passcode))
                .setDescription(getString(R.string.reset_lock_msg_passcode))
                .setNegativeButtonText(getString(R.string.po_btn_cancel))
                .build();
    }

    /**
     * On success, skips verifying the old passcode and goes straight into creating a new one.
     * Errors are only logged.
     */
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        // Callback for biometric authentication result
        return new BiometricPrompt.AuthenticationCallback() {
            private static final String TAG = "Biometric";

            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                Log.e(TAG, "Error code: " + errorCode + "error String: " + errString);
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                Log.i(TAG, "onAuthenticationSucceeded");
                super.onAuthenticationSucceeded(result);
                // Called on the main executor passed to BiometricPrompt, so touching the layout
                // here is on the UI thread.
                mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
                setTitle(R.string.pref_secure_passcode_title_create);

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_AUTHENTICATION_VERIFICATION && resultCode == RESULT_OK) {
            mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
            setTitle(R.string.pref_secure_passcode_title_create);
        }
    }

    public void doVibration(long time) {
        Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(time);
        }
    }

    private boolean showResetOption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        mPasscodeLayout = (PasscodeLockLayout) findViewById(R.id.passlock_layout);
        mPasscodeLayout.setListener(mListener);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A "length" extra forces verify-then-create with that digit count, and the chosen length
        // is returned in the result. This path returns early, so no reset option is shown.
        if (getIntent().hasExtra("length")) {
            // The default of 4 only applies if the extra has a non-int type; hasExtra already
            // guarantees it exists.
            length = getIntent().getIntExtra("length", 4);
            createNew = true;
            mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
            setTitle(R.string.pref_secure_passcode_title_create);
            return;
        }
        // With no stored recovery passcode, creation starts directly.
        if (AppPref.get().getRecoveryPasscode().isEmpty()) {
            mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
            setTitle(R.string.pref_secure_passcode_title_create);
        } else {
            showResetOption = isSecured();
            if (getIntent().hasExtra("verify_n_create")) {
                createNew = getIntent().getBooleanExtra("verify_n_create", false);
            }
            mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
            setTitle(createNew ? R.string.pref_secure_passcode_title_change : R.string.pref_secure_passcode_title_verify_);
        }
        // Refreshes the menu so onPrepareOptionsMenu sees the final showResetOption value.
        invalidateOptionsMenu();
    }

    /**
     * Stays -1 unless the "length" extra was given, so length > 0 marks that mode.
     */
    int length = -1;
    private final PasscodeLockLayout.IPasscodeListener mListener = new PasscodeLockLayout.IPasscodeListener() {

        @Override
        public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
            doVibration(100);
        }

        @Override
        public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
            // When changing the passcode, a successful verify moves on to creation instead of
            // finishing.
            if (createNew && mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
                setTitle(R.string.pref_secure_passcode_title_create);
                // Uses the requested length if given; otherwise the layout picks its own length.
                if (PasscodeLockActivity.this.length > 0) {
                    mPasscodeLayout.switchToCreateMode(PasscodeLockActivity.this.length);
                } else {
                    mPasscodeLayout.switchToCreateMode();
                }
                return;
            }
            if (PasscodeLockActivity.this.length > 0) {
                Intent data = new Intent();
                data.putExtra("length", PasscodeLockActivity.this.length);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onPasscodeCancel() {
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
            doVibration(50);
        }

    };
}
