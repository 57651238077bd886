/*
 * A discovery service that locates devices on UDP/IP and remembers the address each device id
 * answered from. init reads its settings and attaches an interface detector. When the first
 * interface is found, it starts either one NetworkScanner per IPv4 address of each up,
 * non-loopback local interface, or a single BroadcastScanner. All scanners report through one
 * shared handler that fills the id-to-address map, which get reads. disable signals every scanner
 * to stop and detaches the detector.
 */
package root;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.ServiceHandler;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.ListenServiceInstance;
import c5277_interfaces.interfaces.Interface;
import c5277_interfaces.listeners.InterfaceDetectHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import ru.p5277.cip.xiaomi.MiPacket;

public class x000ex0001_xiaomi_wifi_pnp_service extends ListenServiceInstance {

    /**
     * Kept as a String because it goes straight into the String-valued connect parameter maps of
     * both scanners.
     */
    public static final String UDP_PORT = "54321";
    public static final String BROADCAST_ADDR = "255.255.255.255";
    
    private ServiceHandler serviceHandler;
    private Interface masterIface;
    private String ssid;
    private String password;
    // written by every scanner thread, so access is synchronized
    private Map<Long, String> addrByUId = Collections.synchronizedMap(new HashMap<Long, String>());
    /**
     * Set from init; get returns addresses only when this is true.
     */
    private boolean provideNetworkSetting;
    private boolean networkScanning;
    
    /**
     * Stays null until the first detected interface, and then acts as the marker that scanners
     * were already started, so later detections start none.
     */
    private LinkedList<Scanner> scanners = null;
    
    /**
     * One instance shared by all scanners, so its methods run on the scanner threads, possibly at
     * the same time.
     */
    private DiscoveryHandler handler = new DiscoveryHandler() {
	@Override
	public void discoveryStart(Scanner _inst) {
	    log(_inst.toString() + " started");
	}

        @Override
	public void gotPacket(Scanner _inst, String _ipAddr, MiPacket _miHelloPacket) {
	    try {
		// The CRC bytes are logged in hex as the token; the id is cut to int only for the log
		// text, while the map key keeps the full long.
		String crc = Utils.printHexBinary(_miHelloPacket.getCRC());
		String uid = Utils.Int2Hex((int)_miHelloPacket.getDeviceId());
		// A repeated device id overwrites its earlier address, so the most recent reply wins.
		addrByUId.put(_miHelloPacket.getDeviceId(), _ipAddr);
		log(_inst.toString() + " found " + _ipAddr + " id " + uid + " token " + crc);
	    } catch (Exception ex) {
		// Errors are logged here instead of propagating into the scanner's loop.
		log(ELogType.ERR, ex);
	    }
	}

	@Override
	public void discoveryEnd(Scanner _inst) {
	    log(_inst.toString() + " stopped");
	}
	
    };
    
    private final InterfaceDetectHandler idh = new InterfaceDetectHandler() {

        public String found(Interface _iface) {
            log("1");
            if (null == scanners) {
        	log("2");
        	// The first detected interface becomes the master that every scanner creates its
        	// instance from and locks.
        	masterIface = _iface;
        	scanners = new LinkedList<>();
        	if (networkScanning) {
        	    log("3");
        	    Enumeration<NetworkInterface> ifaces = null;
        	    try {
        		ifaces = NetworkInterface.getNetworkInterfaces();
        	    } catch (Exception ex) {
        		log(ELogType.ERR, ex);
        	    }
        	    NetworkInterface iface;
        	    InetAddress addr;
        	    // ifaces stays null if enumeration threw, in which case no network scanners start.
        	    while(null != ifaces && ifaces.hasMoreElements()) {
        		iface = ifaces.nextElement();
        		boolean goodIface = false;
        		try {
        		    // If isLoopback or isUp throws, goodIface stays false and the interface is
        		    // skipped.
        		    goodIface = !iface.isLoopback() && iface.isUp();
        		} catch (Exception ex) {
            		    log(ELogType.ERR, ex);
        		}
        		if (goodIface) {
        		    Enumeration<InetAddress> addresses = iface.getInetAddresses();
        		    while (addresses.hasMoreElements()) {
        			addr = addresses.nextElement();
        			if (addr instanceof Inet4Address) {
        			    // for scan ipv4 networks only
        			    try {
        				// One scanner per IPv4 address, so an interface with two such addresses
        				// gets two sweeps.
        				Scanner scanner = new NetworkScanner(masterIface, addr.getAddress(), handler);
                        		scanners.add(scanner);
                        		scanner.start();
                                    } catch (Exception ex) {
        				log(ELogType.ERR, ex);
                                    }
        			}
        		    }
        		}
        	    }
        	} else {
        	    log("4");
        	    // scan using broadcast interface
        	    try {
        		log("5");
        		Scanner scanner = new BroadcastScanner(masterIface, handler);
        		scanners.add(scanner);
        		scanner.start();
        		log("6");
                    } catch (Exception ex) {
        		log("7");
        		log(ELogType.ERR, ex);
                    }
        	}
            }
            log("8");
            return null;
        }

        // A lost interface is ignored; running scanners keep going.
        public void lost(Interface _iface) {
            // do nothing now
        }
 
    };

    public x000ex0001_xiaomi_wifi_pnp_service(LogHandler _log, long _timeDelta) {
	super(_log, _timeDelta);
	log("20");
	version = "0.0.1";
    }

    public EProcResult init(HashMap<Integer, String> _params, ServiceHandler _serviceHandler) {
	params = _params;
	log("21");
	ssid = _params.get(EParamType.SSID.getId());
	password = _params.get(EParamType.PASSWORD.getId());
	// Both flags are on only for the exact value "1"; a missing key makes get return null and
	// equals throw NullPointerException.
	provideNetworkSetting = _params.get(EParamType.PROVIDE_NETWORK_SETTINGS.getId()).equals("1");
	networkScanning = _params.get(EParamType.NETWORK_SCANNING.getId()).equals("1");
	serviceHandler = _serviceHandler;
	// The detector is attached last, after networkScanning is read, because found consults that
	// flag.
	serviceHandler.ifaceDetectorAttach(EInterfaceType.UDP_IP, idh);
	log("22");
	return EProcResult.OK;
    }

    public EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object get(Object _deviceId) {
	Object addr = null;
	if (provideNetworkSetting) {
	    // The id must be a Long; the result is null when address sharing is off or the id has not
	    // been seen.
	    addr = addrByUId.get((Long) _deviceId);
	}
	return addr;
    }

    public EProcResult exec(ECommandType _command, int _channelNum, byte[] _param) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public EProcResult info(DeviceInfo _info, boolean _uidAddressing) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void disable() {
	log("30");
	// Scanners are only signalled, not joined, and the list is kept, so a later found call would
	// not start new ones; the broadcast scanner may take up to its three-second sleep to stop.
	if (null != scanners) {
	    for(Scanner scanner : scanners) {
		scanner.disable();
	    }
	}
	// serviceHandler is null when init never ran, so detaching is skipped.
	if (null != serviceHandler) {
    	    serviceHandler.ifaceDetectorDettach(EInterfaceType.UDP_IP, idh);
	}
	super.disable();
	log("31");
    }

}
