/*
 * Repeatedly broadcasts a hello packet through its own interface instance and hands each reply in
 * the returned list to the discovery handler. Each round connects with broadcast parameters and
 * holds the shared master interface's lock only while packets are exchanged. It then disconnects
 * and sleeps three seconds, until the thread is disabled.
 */
package root;

import c5277_interfaces.Packet;
import c5277_interfaces.PacketList;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import ru.p5277.cip.xiaomi.MiHelloPacket;
import ru.p5277.cip.xiaomi.MiPacket;

public class BroadcastScanner extends Scanner {
    
    /**
     * TIMEOUT is passed as the timeout argument of communicate; SLEEP_TIME is the pause between
     * rounds in milliseconds, as used by Thread.sleep.
     */
    public static final int TIMEOUT = 500;
    public static final int SLEEP_TIME = 3000;

    public BroadcastScanner(Interface _iface, DiscoveryHandler _handler) throws Exception {
        super(_iface, _handler);
        // The thread name is taken from toString, so it reads as the scanner's label.
        setName(toString());
    }
    
    @Override
    public void run() {
	handler.discoveryStart(this);
	HashMap<Integer, String> params = new HashMap<>();
	params.put(EParamType.BROADCAST.getId(), "1"); // set broadcasting
	// Both scanners talk to the service's UDP port, 54321.
	params.put(EParamType.NET_PORT.getId(), x000ex0001_xiaomi_wifi_pnp_service.UDP_PORT);
	while (enabled) {
	    try {
		EProcResult result = scanIface.connect(params);
		if (EProcResult.OK == result) {
	            Packet reqvPacket = new MiHelloPacket(); // hello packet
	            // The master interface is locked around the exchange because the scan instance was
	            // created from it; the finally block releases the lock and disconnects even when
	            // communicate throws, so the next round can connect again.
	            masterIface.lock(510);
	            Packet respPacket;
	            try {
	                respPacket = scanIface.communicate(reqvPacket, 32, TIMEOUT, false);
	            } finally {
	                masterIface.unlock();
	                scanIface.disconnect();
	            }
	            // A broadcast can draw replies from several devices, so the response is treated as
	            // a PacketList and each contained packet is reported separately.
	            for (Packet packet : ((PacketList) respPacket).getPackets()) {
	                // The packet's sequence number, cast to String, is what gets passed as the
	                // address argument.
	                handler.gotPacket(this, (String) packet.getSeqNum(), new MiPacket(null, packet));
                    }
		}
	    } catch (Exception ex) {
		// do nothing
	    }
	    // The sleep runs after every round, including failed connects and swallowed exceptions, so
	    // errors never turn the loop into a busy spin.
	    try {
		Thread.sleep(SLEEP_TIME);
	    } catch (Exception ex) {
		// do nothing
	    }
	}
	handler.discoveryEnd(this);
    }
    
    @Override
    public String toString() {
	return "Xiaomi broadcast scanner";
    }
    
}
