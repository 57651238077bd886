// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

import java.util.List;

public class PacketList extends Packet {

    private List<Packet> packets;

    public PacketList(List<Packet> _packets) {
        super(new byte[0], null, EProcResult.OK);
        packets = _packets;
    }

    public List<Packet> getPackets() {
        return packets;
    }

}
