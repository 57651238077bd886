// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces.listeners;

import c5277_interfaces.interfaces.Interface;

public interface InterfaceDetectHandler {

    public String found(Interface _iface);
    public void lost(Interface _iface);

}
