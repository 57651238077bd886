// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces;

import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.listeners.InterfaceDetectHandler;

public interface ServiceHandler {

    public void ifaceDetectorAttach(EInterfaceType _type, InterfaceDetectHandler _handler);
    public void ifaceDetectorDettach(EInterfaceType _type, InterfaceDetectHandler _handler);

}
