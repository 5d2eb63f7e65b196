// Stand-in for the Connect SDK (not served by any registry): lists the compatible devices that
// DiscoveryManager holds when it is made.
package com.connectsdk.device;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.discovery.DiscoveryManager;

import java.util.ArrayList;

public class DevicePickerListView extends ListView {
    public DevicePickerListView(Context context) {
        super(context);
        // Filled only once, unlike the Connect SDK's list, which follows discovery.
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<>(DiscoveryManager.getInstance().getCompatibleDevices().values())));
    }
}
