// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces.instances;

import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ELogType;

import java.util.HashMap;

public abstract class ListenServiceInstance {

    protected HashMap<Integer, String> params;
    protected String version;
    private LogHandler logHandler;

    public ListenServiceInstance(LogHandler _log, long _timeDelta) {
        logHandler = _log;
    }

    protected void log(String _text) {
        logHandler.log(ELogType.INFO, _text);
    }

    protected void log(ELogType _type, Exception _ex) {
        logHandler.log(_type, _ex.toString());
    }

    public void disable() {
    }

}
