// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces.enums;

public enum EParamType {
    BROADCAST, NET_PORT, IP_ADDR, SSID, PASSWORD, PROVIDE_NETWORK_SETTINGS, NETWORK_SCANNING;

    public int getId() {
        return ordinal();
    }
}
