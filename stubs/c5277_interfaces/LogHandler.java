// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

public interface LogHandler {

    public void log(ELogType _type, String _text);

}
