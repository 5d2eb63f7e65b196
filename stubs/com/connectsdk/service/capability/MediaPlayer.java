// Stand-in for the Connect SDK (not served by any registry): a device's media player. It keeps
// what it was asked to show, newest last, and prints it.
package com.connectsdk.service.capability;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    private final List<String> shown = new ArrayList<>();

    public void displayImage(String url, String mimeType, String title, String description, String iconSrc) {
        // Records and prints only, unlike the Connect SDK, which sends the image to the device.
        shown.add(url);
        System.out.println("[stand-in media device] shows " + url + " (" + mimeType + ") \"" + title + "\"");
    }

    public List<String> getShown() {
        return shown;
    }
}
