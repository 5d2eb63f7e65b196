// Stand-in for the Connect SDK (not served by any registry): names the media-control capabilities.
package com.connectsdk.service.capability;

public interface MediaControl {
    String Play = "MediaControl.Play";
    String Pause = "MediaControl.Pause";
    String[] Capabilities = {Play, Pause};
}
