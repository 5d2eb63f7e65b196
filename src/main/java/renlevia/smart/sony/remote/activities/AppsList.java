/*
 * Lists the TV's installed applications with title and icon, and launches one on tap. Both the
 * list fetch and the launch run on plain worker threads that reach the TV's appControl endpoint
 * through call. Results go into the adapter on the UI thread, and any I/O or JSON failure shows
 * the same unreachable toast. call relies on RemoteActivity.deviceHost and RemoteActivity.cookie
 * having been set.
 */
package renlevia.smart.sony.remote.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import renlevia.smart.sony.remote.R;

/**
 * The paired TV's applications; a tap starts one on the TV.
 */
public class AppsList extends AppCompatActivity {
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.list_item_icon, R.id.item_title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                JSONObject app = getItem(position);
                ((TextView) view.findViewById(R.id.item_title)).setText(app.optString("title"));
                ImageLoader.getInstance().displayImage(app.optString("icon"), (ImageView) view.findViewById(R.id.item_icon));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing uri is sent as an empty string.
                start(adapter.getItem(position).optString("uri"));
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer must have the shape {"result": [[app, app, ...]]}, with the list
                    // as the first element of result. An answer without result throws
                    // JSONException and ends in the toast.
                    final JSONArray apps = call("getApplicationList", new JSONArray()).getJSONArray("result").getJSONArray(0);
                    // The adapter may only be changed on the UI thread, which is why the results
                    // are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < apps.length(); i++) {
                                adapter.add(apps.optJSONObject(i));
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    unreachable();
                }
            }
        }).start();
    }

    private void start(final String uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing from the answer is used; only a failure is reported.
                    call("setActiveApp", new JSONArray().put(new JSONObject().put("uri", uri).put("data", "")));
                } catch (IOException | JSONException e) {
                    unreachable();
                }
            }
        }).start();
    }

    private void unreachable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppsList.this, R.string.tv_unreachable, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Calls a method of the TV's appControl service with RemoteActivity's cookie. */
    private static JSONObject call(String method, JSONArray params) throws IOException, JSONException {
        // params must already be a JSON array: empty for getApplicationList, and holding one
        // object with uri and data for setActiveApp.
        String request = new JSONObject().put("id", 60).put("method", method).put("version", "1.0")
                .put("params", params).toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(
                String.format("http://%s%s", RemoteActivity.deviceHost, "/sony/appControl")).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Only reads time out, after 7 seconds; no connect timeout is set here.
            connection.setReadTimeout(7000);
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", "application/json");
            // setRequestProperty replaces any earlier Cookie value, unlike the addRequestProperty
            // call above.
            connection.setRequestProperty("Cookie", RemoteActivity.cookie);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 becomes an IOException, so callers show the toast.
            if (connection.getResponseCode() != 200) {
                throw new IOException("The TV answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // disconnect runs on every path, including the throws above.
            connection.disconnect();
        }
    }
}
