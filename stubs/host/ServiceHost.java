// Stand-in for the host platform that loads the service: it hands the service a UDP Interface,
// prints its log lines and, from main, runs it as the host does.
package host;

import c5277_interfaces.LogHandler;
import c5277_interfaces.ServiceHandler;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.interfaces.Interface;
import c5277_interfaces.listeners.InterfaceDetectHandler;

import java.util.HashMap;
import java.util.LinkedList;

import root.x000ex0001_xiaomi_wifi_pnp_service;

public class ServiceHost implements ServiceHandler, LogHandler {

    private LinkedList<InterfaceDetectHandler> detectHandlers = new LinkedList<>();

    public void ifaceDetectorAttach(EInterfaceType _type, InterfaceDetectHandler _handler) {
        detectHandlers.add(_handler);
        _handler.found(new Interface());
    }

    public void ifaceDetectorDettach(EInterfaceType _type, InterfaceDetectHandler _handler) {
        detectHandlers.remove(_handler);
    }

    public void log(ELogType _type, String _text) {
        System.out.println(_type + ": " + _text);
    }

    // <networkScanning 0|1> <provideNetworkSettings 0|1> <seconds> [deviceId ...]
    public static void main(String[] _args) throws Exception {
        ServiceHost host = new ServiceHost();
        HashMap<Integer, String> params = new HashMap<>();
        params.put(EParamType.NETWORK_SCANNING.getId(), _args[0]);
        params.put(EParamType.PROVIDE_NETWORK_SETTINGS.getId(), _args[1]);
        x000ex0001_xiaomi_wifi_pnp_service service = new x000ex0001_xiaomi_wifi_pnp_service(host, 0);
        service.init(params, host);
        Thread.sleep(Long.parseLong(_args[2]) * 1000);
        for (int i = 3; i < _args.length; i++) {
            System.out.println(_args[i] + " " + service.get(Long.decode(_args[i])));
        }
        service.disable();
    }

}
