// Stand-in for the Connect SDK (not served by any registry): an error a device reported.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
}
