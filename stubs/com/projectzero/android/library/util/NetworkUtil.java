/*
 * Stand-in for NetworkUtil of the outside utility library com.projectzero.android.library (not
 * served by any registry): network facts of the device.
 */
package com.projectzero.android.library.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /** The first non-loopback IPv4 address of the device, or "" when it has none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface readable
        }
        return "";
    }
}
