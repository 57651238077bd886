/*
 * Sweeps the hosts of the network formed by the first three octets of one local IPv4 address,
 * sending a unicast hello to each host in turn. Every connect uses the same port and a fresh
 * IP_ADDR, and the shared master interface is locked only during the exchange. Hosts that answer
 * with an OK result are reported to the handler. The sweep wraps around and repeats until the
 * thread is disabled.
 */
package root;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import ru.p5277.cip.xiaomi.MiHelloPacket;
import ru.p5277.cip.xiaomi.MiPacket;

public class NetworkScanner extends Scanner {

    /**
     * Short per-host timeout and pause; the sleeps alone make one full sweep of 254 hosts last
     * about 254 × 20 ms, roughly 5 seconds.
     */
    public static final int TIMEOUT = 10;
    public static final int SLEEP_TIME = 20;

    private String networkAddr;

    public NetworkScanner(Interface _iface, byte[] _ipAddr, DiscoveryHandler _handler) throws Exception {
	super(_iface, _handler);
	networkAddr = 	Integer.toString(_ipAddr[0] & 255) + "." + 
			Integer.toString(_ipAddr[1] & 255) + "." + 
			Integer.toString(_ipAddr[2] & 255) + ".";
	setName(toString());
    }
    
    @Override
    public void run() {
	handler.discoveryStart(this);
	HashMap<Integer, String> params = new HashMap<>();
	params.put(EParamType.NET_PORT.getId(), x000ex0001_xiaomi_wifi_pnp_service.UDP_PORT);
	// Starting at 1 skips the .0 network address.
	int hostLowOctet = 1;
	while (enabled) {
	    try {
		// The same parameter map is reused, so only the address entry changes between hosts.
		params.put(EParamType.IP_ADDR.getId(), networkAddr + Integer.toString(hostLowOctet));
		EProcResult result = scanIface.connect(params);
		if (EProcResult.OK == result) {
	            Packet reqvPacket = new MiHelloPacket(); // hello packet
	            masterIface.lock(20);
	            Packet respPacket;
	            try {
	                respPacket = scanIface.communicate(reqvPacket, 32, TIMEOUT, true);
	            } finally {
	                masterIface.unlock();
	                scanIface.disconnect();
	            }
	            // A unicast probe yields a single packet, reported only when its own result is OK;
	            // timeouts and errors are silently passed over.
	            if (EProcResult.OK == respPacket.getResult()) {
			handler.gotPacket(this, networkAddr + Integer.toString(hostLowOctet), new MiPacket(null, respPacket));
	            }
		}		
	    } catch (Exception ex) {
		// do nothing
	    }
	    try {
		Thread.sleep(SLEEP_TIME);
	    } catch (Exception ex) {
		// do nothing
	    }
	    // After host 254 the counter reaches 255 and resets to 1, so probed hosts stay in 1..254
	    // and .255 is never addressed.
	    if (++hostLowOctet >= 255) {
		// one circle has been passed
		hostLowOctet = 1;
	    }
	}
	handler.discoveryEnd(this);
    }
    
    @Override
    public String toString() {
	return "Xiaomi network scanner " + networkAddr + "0";
    }

}
