// Stand-in for the Connect SDK (not served by any registry): a capability that the stand-in's devices lack.
package com.connectsdk.service.capability;

public interface Launcher {
}
