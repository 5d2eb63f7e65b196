/*
 * Builds a single centred TextView in code and fills it from the connection_states string array by
 * the current state number. The state is kept in a field, so updates that arrive before the view
 * exists are not lost, and onCreateView shows whatever was last set.
 */
package core.remote.tv.client.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import renlevia.smart.sony.remote.R;

/**
 * Shows one line of text for the remote session's state.
 */
public class ConnectingFragment extends Fragment {
    /** RemoteActivity's STATE_SERVICE_STARTING, the state shown first. */
    static final int FIRST_STATE = 5;

    private int state = FIRST_STATE;
    private TextView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateView = new TextView(getContext());
        stateView.setId(R.id.connection_state);
        stateView.setGravity(Gravity.CENTER);
        stateView.setTextSize(20);
        show();
        return stateView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view makes show() skip drawing until the next onCreateView.
        stateView = null;
    }

    /** Keeps the state, one of RemoteActivity's STATE_ values, and shows it while the view is made. */
    public void updateState(int state) {
        this.state = state;
        show();
    }

    public void reset() {
        updateState(FIRST_STATE);
    }

    private void show() {
        if (stateView != null) {
            // States count from 1, so state 5 shows the array's fifth entry at index 4; a state of
            // 0 or past the array's length throws.
            stateView.setText(getResources().getStringArray(R.array.connection_states)[state - 1]);
        }
    }
}
