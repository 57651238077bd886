package root;

import c5277_interfaces.interfaces.Interface;

/**
 * Each scanner gets its own instance created from the master interface, so its connect and
 * disconnect calls stay separate from the other scanners.
 */
public class Scanner extends Thread {

    protected Interface masterIface;
    protected Interface scanIface;
    protected DiscoveryHandler handler;
    protected volatile boolean enabled = true;

    public Scanner(Interface _iface, DiscoveryHandler _handler) throws Exception {
	masterIface = _iface;
	scanIface = _iface.createInstance();
	handler = _handler;
    }

    /**
     * Only asks the thread to stop, which it does after the current round and sleep.
     */
    public void disable() {
	enabled = false;
    }
    
}
