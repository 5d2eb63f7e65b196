/*
 * Inflates the pairing layout and forwards the typed code, or a cancel, to the hosting activity,
 * which must implement Listener. The text field is kept so that reset can clear it between pairing
 * attempts.
 */
package core.remote.tv.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import renlevia.smart.sony.remote.R;

/**
 * Asks for the code the TV shows, for the remote session's pairing.
 */
public class SecondaryFragment extends Fragment {
    public interface Listener {
        void onSecretEntered(String secret);

        void onPairingCancelled();
    }

    private EditText secretField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secret, container, false);
        secretField = view.findViewById(R.id.secret);
        view.findViewById(R.id.secret_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as typed, empty or not; nothing here checks its form.
                listener().onSecretEntered(secretField.getText().toString());
            }
        });
        view.findViewById(R.id.secret_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().onPairingCancelled();
            }
        });
        return view;
    }

    private Listener listener() {
        return (Listener) getActivity();
    }

    public void reset() {
        // Before onCreateView has run, the field is null and reset does nothing.
        if (secretField != null) {
            secretField.setText("");
        }
    }
}
