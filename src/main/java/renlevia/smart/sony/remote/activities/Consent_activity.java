/*
 * Shows two buttons and records the tapped choice in the consent library and in
 * _LogoScreen.consentStatus, then closes. SessionTracker reads that static when it builds ad
 * requests, so the choice affects ads loaded afterwards in this process.
 */
package renlevia.smart.sony.remote.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import renlevia.smart.sony.remote.R;

/**
 * The choice between personalised and non-personalised ads.
 */
public class Consent_activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent);
        findViewById(R.id.consent_personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(ConsentStatus.PERSONALIZED);
            }
        });
        findViewById(R.id.consent_non_personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(ConsentStatus.NON_PERSONALIZED);
            }
        });
    }

    private void choose(ConsentStatus status) {
        ConsentInformation.getInstance(this).setConsentStatus(status);
        // Writing the static as well as the library lets later loads see the choice without asking
        // the library again.
        _LogoScreen.consentStatus = status;
        finish();
    }
}
