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
import indian.plusone.phone.launcher.lock.pattern.LockPatternUtils;
import indian.plusone.phone.launcher.lock.pattern.LockPatternView;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.widget.PatternLockLayout;
import indian.plusone.phone.launcher.widget.PatternLockLayout.Stage;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Creates or verifies the recovery pattern, and with verify_n_create it goes on to draw a new
 * pattern after unlocking.
 */
public class PatternLockActivity extends FragmentActivity {

    private static final int CODE_AUTHENTICATION_VERIFICATION = 241;
    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    public void doVibration(long time) {
        Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(time);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.reset_lock);
        if (item != null) {
            item.setTitle(R.string.menu_reset_pattern);
            item.setVisible(showResetOption);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    boolean isSecured() {
        if (BiometricManager.from(this).canAuthenticate(
           BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS){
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
        } else if (item.getItemId() == R.id.reset_lock) {
            // The no-argument canAuthenticate check differs from the BIOMETRIC_STRONG check used
            // by isSecured.
            if (BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                Executor executor = ContextCompat.getMainExecutor(this);
                BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, getAuthenticationCallback());
                biometricPrompt.authenticate(buildBiometricPrompt());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (mKeyguardManager.isKeyguardSecure()) {
                        // A confirmed credential resets the pattern, see onActivityResult.
                        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.reset_lock_title_pattern), getString(R.string.reset_lock_msg_pattern));
                        startActivityForResult(intent, CODE_AUTHENTICATION_VERIFICATION);
                    }
                }
            }
        }
        return true;
    }


    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
           .setTitle(getString(R.string.reset_lock_title_pattern))
           .setDescription(getString(R.string.reset_lock_msg_pattern))
           .setNegativeButtonText(getString(R.string.po_btn_cancel))
           .build();
    }
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        // Callback for biometric authentication result
        return new BiometricPrompt.AuthenticationCallback() {
            private static final String TAG = "Biometric" ;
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
                // A successful biometric check skips the old pattern and goes straight to drawing
                // a new one.
                mPatternLayout.initView(PatternLockLayout.Stage.Draw);
                setTitle(R.string.pref_secure_create_an_unlock_pattern);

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
            mPatternLayout.initView(PatternLockLayout.Stage.Draw);
            setTitle(R.string.pref_secure_create_an_unlock_pattern);
        }
    }

    public void onBackPressed(View v) {
        finish();
    }

    private PatternLockLayout mPatternLayout;
    private boolean createNew = false;
    private boolean showResetOption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_pattern);
        // Called before the view lookup, unconditionally, unlike BrowserActivity which only does
        // it on first creation.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mPatternLayout = (PatternLockLayout) findViewById(R.id.pattern_layout);
        mPatternLayout.setIOnPatternListener(mListener);
        String pattern = AppPref.get().getRecoveryPattern();
        // Treats both null and empty as having no pattern, so the user starts by drawing one.
        if (pattern == null || pattern.isEmpty()) {
            mPatternLayout.initView(Stage.Draw);
            setTitle(R.string.pref_secure_create_an_unlock_pattern);
        } else {
            if (getIntent().hasExtra("verify_n_create")) {
                createNew = getIntent().getBooleanExtra("verify_n_create", false);
            }
            showResetOption = isSecured();

            setTitle(R.string.pref_secure_draw_pattern_to_unlock);
            mPatternLayout.initView(Stage.Unlock);
        }
        invalidateOptionsMenu();
    }

    private final PatternLockLayout.IOnPatternListener mListener = new PatternLockLayout.IOnPatternListener() {

        @Override
        public void onPatternSuccess(Stage stage, List<LockPatternView.Cell> patternCell) {
            // When unlocking with createNew set, moves on to drawing and returns without
            // finishing. A plain unlock finishes with RESULT_OK.
            if (stage == Stage.Unlock) {
                if (createNew) {
                    mPatternLayout.initView(Stage.Draw);
                    setTitle(R.string.pref_secure_create_an_unlock_pattern);
                    return;
                }
            } else {
                if (patternCell != null) {
                    // Only the SHA-1 of the pattern is stored. A null cell list finishes with
                    // RESULT_OK without saving anything.
                    String sha1 = LockPatternUtils.patternToSha1(patternCell);
                    AppPref.get().setRecoveryPattern(sha1);
                }
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onPatternWrong(Stage stage) {
        }

    };

}
