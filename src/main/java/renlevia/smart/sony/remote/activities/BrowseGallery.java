/*
 * Loads the device's images from MediaStore, newest first, into a list with name and thumbnail. A
 * tap sends the chosen picture to the media player that RemoteActivity holds. The query runs once
 * in onCreate on the main thread, so a new picture appears only when the screen is created again.
 */
package renlevia.smart.sony.remote.activities;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.connectsdk.service.capability.MediaPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import renlevia.smart.sony.remote.R;

/**
 * The phone's pictures; a tap shows one on the TV through the connected media device.
 */
public class BrowseGallery extends AppCompatActivity {
    /**
     * One row holds the image's content URI built from its MediaStore id, its display name and its
     * MIME type.
     */
    static class Picture {
        final Uri uri;
        final String name;
        final String mimeType;

        Picture(Uri uri, String name, String mimeType) {
            this.uri = uri;
            this.name = name;
            this.mimeType = mimeType;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        final ArrayAdapter<Picture> adapter = new ArrayAdapter<Picture>(this, R.layout.list_item_icon, R.id.item_title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Picture picture = getItem(position);
                ((TextView) view.findViewById(R.id.item_title)).setText(picture.name);
                // The shared ImageLoader loads the thumbnail from the content URI string.
                ImageLoader.getInstance().displayImage(picture.uri.toString(), (ImageView) view.findViewById(R.id.item_icon));
                return view;
            }
        };
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
        // try-with-resources closes the cursor once the list is filled, and a null cursor leaves
        // the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes 0, 1 and 2 follow the order of the columns array above, so
                // reordering that array breaks this.
                adapter.add(new Picture(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)),
                        cursor.getString(1), cursor.getString(2)));
            }
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaPlayer player = RemoteActivity.getMediaPlayer();
                // Without a connected player, the tap only shows a toast.
                if (player == null) {
                    Toast.makeText(BrowseGallery.this, R.string.connect_tv_first, Toast.LENGTH_LONG).show();
                    return;
                }
                Picture picture = adapter.getItem(position);
                // Sends the content URI as given, with the MIME type and the name, and empty
                // strings for the last two arguments.
                player.displayImage(picture.uri.toString(), picture.mimeType, picture.name, "", "");
            }
        });
    }
}
