/*
 * Callbacks from a scanner thread: discoveryStart when its run begins, gotPacket for each reply
 * with the address to record, and discoveryEnd once it leaves its loop.
 */
package root;

import ru.p5277.cip.xiaomi.MiPacket;

public interface DiscoveryHandler {
    
    public void discoveryStart(Scanner _inst);
    public void gotPacket(Scanner _inst, String _ipAddr, MiPacket _miHelloPacket);
    public void discoveryEnd(Scanner _inst);
    
}
