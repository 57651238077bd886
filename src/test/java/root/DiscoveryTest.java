/*
 * Exercises the Xiaomi discovery service and its scanners over loopback, with MiDevice threads
 * answering hello requests on port 54321. One test starts two services, one that provides network
 * settings and one that does not, and checks lookups by device id. Another drives a network
 * scanner directly through a DiscoveryHandler. The last gives both scanner kinds an Interface
 * whose exchange always throws, and counts locks and connections to check none stay open.
 * Discovery runs on other threads, so results are collected in synchronized lists and polled.
 */
package root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import device.MiDevice;
import host.ServiceHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import ru.p5277.cip.xiaomi.MiPacket;

public class DiscoveryTest {

    /**
     * Network scanning is switched off ("0"), so only the broadcast path runs; every log text goes
     * into _lines, and ServiceHost hands the service an Interface as soon as it attaches.
     */
    private static x000ex0001_xiaomi_wifi_pnp_service start(String _provideNetworkSettings, List<String> _lines) {
        HashMap<Integer, String> params = new HashMap<>();
        params.put(EParamType.NETWORK_SCANNING.getId(), "0");
        params.put(EParamType.PROVIDE_NETWORK_SETTINGS.getId(), _provideNetworkSettings);
        x000ex0001_xiaomi_wifi_pnp_service service = new x000ex0001_xiaomi_wifi_pnp_service((_type, _text) -> _lines.add(_text), 0);
        service.init(params, new ServiceHost());
        return service;
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 seconds, and returns quietly on timeout, so a
     * missing line shows up only in the caller's following assert.
     */
    private static void waitFor(List<String> _lines, String _line) throws InterruptedException {
        for (int i = 0; i < 50 && !_lines.contains(_line); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void broadcastScannerFindsDevicesAndGetGivesAddressOnlyWhenSettingsAreProvided() throws Exception {
        System.setProperty("broadcast.addr", "127.255.255.255");
        MiDevice first = new MiDevice("0.0.0.0", 0x0102A0B1, new byte[16]);
        // Both devices share port 54321 through SO_REUSEADDR; this id has its top bit set, so as
        // an int it is negative and is looked up below as the long 0xF0000001L.
        MiDevice second = new MiDevice("0.0.0.0", 0xF0000001, new byte[16]);
        first.start();
        second.start();
        List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        List<String> hiddenLines = Collections.synchronizedList(new ArrayList<String>());
        try {
            x000ex0001_xiaomi_wifi_pnp_service service = start("1", lines);
            x000ex0001_xiaomi_wifi_pnp_service hidden = start("0", hiddenLines);
            // Gives the broadcast scanner time to send a hello and collect replies before anything
            // is looked up.
            Thread.sleep(1500);
            assertEquals("127.0.0.1", service.get(0x0102A0B1L));
            assertEquals("127.0.0.1", service.get(0xF0000001L));
            assertNull(service.get(0x5L));
            // The hidden service still logs each find, with the id as eight hex digits and the
            // all-zero token as 32 hex digits, but its get gives null because settings are not
            // provided.
            assertTrue(hiddenLines.contains("Xiaomi broadcast scanner found 127.0.0.1 id 0102A0B1 token "
                    + "00000000000000000000000000000000"));
            assertNull(hidden.get(0x0102A0B1L));
            service.disable();
            hidden.disable();
            waitFor(lines, "Xiaomi broadcast scanner stopped");
            assertTrue(lines.contains("Xiaomi broadcast scanner stopped"));
        } finally {
            first.close();
            second.close();
        }
    }

    @Test
    public void networkScannerReportsEachDeviceWithItsOwnAddress() throws Exception {
        MiDevice device = new MiDevice("127.0.0.9", 0x0A0B0C0D, new byte[16]);
        device.start();
        List<String> found = Collections.synchronizedList(new ArrayList<String>());
        Scanner scanner = new NetworkScanner(new Interface(), new byte[] {127, 0, 0, 1}, new DiscoveryHandler() {
            public void discoveryStart(Scanner _inst) {
            }

            public void gotPacket(Scanner _inst, String _ipAddr, MiPacket _miHelloPacket) {
                found.add(_ipAddr + " " + Long.toHexString(_miHelloPacket.getDeviceId()));
            }

            public void discoveryEnd(Scanner _inst) {
            }
        });
        scanner.start();
        try {
            waitFor(found, "127.0.0.9 a0b0c0d");
            // Long.toHexString is lowercase without leading zeros, so 0x0A0B0C0D reads "a0b0c0d";
            // exactly one entry is expected.
            assertEquals("[127.0.0.9 a0b0c0d]", found.toString());
        } finally {
            scanner.disable();
            device.close();
        }
        Scanner named = new NetworkScanner(new Interface(), new byte[] {(byte) 192, (byte) 168, 1, 5}, null);
        assertEquals("Xiaomi network scanner 192.168.1.0", named.getName());
    }

    @Test
    public void scannersReleaseTheMasterLockAndDisconnectWhenTheExchangeThrows() throws Exception {
        int[] open = new int[2]; // locks held on the master interface, connections left open
        // The master only counts lock and unlock; each instance it creates counts connect and
        // disconnect, and its communicate always throws IOException.
        Interface master = new Interface() {
            public void lock(int _timeoutMs) {
                open[0]++;
            }

            public void unlock() {
                open[0]--;
            }

            public Interface createInstance() {
                return new Interface() {
                    public EProcResult connect(HashMap<Integer, String> _params) {
                        open[1]++;
                        return EProcResult.OK;
                    }

                    public Packet communicate(Packet _request, int _respLen, int _timeoutMs, boolean _single) throws IOException {
                        throw new IOException("timed out");
                    }

                    public void disconnect() {
                        open[1]--;
                    }
                };
            }
        };
        DiscoveryHandler quiet = new DiscoveryHandler() {
            public void discoveryStart(Scanner _inst) {
            }

            public void gotPacket(Scanner _inst, String _ipAddr, MiPacket _miHelloPacket) {
            }

            public void discoveryEnd(Scanner _inst) {
            }
        };
        // Each scanner runs 100 ms, is disabled, interrupted and joined; afterwards both counters
        // must be back at zero, with the scanner's name as the failure message.
        for (Scanner scanner : new Scanner[] {new BroadcastScanner(master, quiet), new NetworkScanner(master, new byte[] {127, 0, 0, 1}, quiet)}) {
            scanner.start();
            Thread.sleep(100);
            scanner.disable();
            scanner.interrupt();
            scanner.join();
            assertEquals(scanner.getName(), "[0, 0]", Arrays.toString(open));
        }
    }

}
