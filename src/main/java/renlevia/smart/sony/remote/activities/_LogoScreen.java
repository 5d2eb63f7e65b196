/*
 * Reads the stored ad-consent status into a static field at launch, then opens RemoteActivity and
 * finishes, so this screen is not left on the back stack.
 */
package renlevia.smart.sony.remote.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * The launcher: reads the kept ad-consent status and opens the remote.
 */
public class _LogoScreen extends AppCompatActivity {
    /**
     * Public and static; holds whatever status onCreate last read, and is null before that.
     */
    public static ConsentStatus consentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentStatus = ConsentInformation.getInstance(this).getConsentStatus();
        startActivity(new Intent(this, RemoteActivity.class));
        finish();
    }
}
