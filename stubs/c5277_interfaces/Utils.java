// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces;

public class Utils {

    public static String printHexBinary(byte[] _data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : _data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static String Int2Hex(int _value) {
        return String.format("%08X", _value);
    }

}
