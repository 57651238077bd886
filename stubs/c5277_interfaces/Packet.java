// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

public class Packet {

    protected byte[] data;
    private Object seqNum;
    private EProcResult result;

    public Packet(byte[] _data, Object _seqNum, EProcResult _result) {
        data = _data;
        seqNum = _seqNum;
        result = _result;
    }

    public byte[] getData() {
        return data;
    }

    public Object getSeqNum() {
        return seqNum;
    }

    public EProcResult getResult() {
        return result;
    }

}
