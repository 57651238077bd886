// Stand-in for the host platform's API: its UDP/IP transport, over java.net.DatagramSocket. The
// broadcast address is the system property broadcast.addr (default 255.255.255.255).
package c5277_interfaces.interfaces;

import c5277_interfaces.Packet;
import c5277_interfaces.PacketList;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class Interface {

    private final ReentrantLock lock = new ReentrantLock();
    private DatagramSocket socket;
    private InetSocketAddress target;

    public Interface createInstance() {
        return new Interface();
    }

    public EProcResult connect(HashMap<Integer, String> _params) {
        try {
            boolean broadcast = "1".equals(_params.get(EParamType.BROADCAST.getId()));
            String addr = broadcast ? System.getProperty("broadcast.addr", "255.255.255.255")
                    : _params.get(EParamType.IP_ADDR.getId());
            target = new InetSocketAddress(addr, Integer.parseInt(_params.get(EParamType.NET_PORT.getId())));
            socket = new DatagramSocket();
            socket.setBroadcast(broadcast);
            return EProcResult.OK;
        } catch (IOException ex) {
            return EProcResult.FAIL;
        }
    }

    // Sends the request, then reads replies for _timeoutMs: the first one when _single (a failed
    // Packet when none came), else a PacketList of all; each reply's seqNum is its sender's address.
    public Packet communicate(Packet _request, int _respLen, int _timeoutMs, boolean _single) throws IOException {
        socket.send(new DatagramPacket(_request.getData(), _request.getData().length, target));
        LinkedList<Packet> replies = new LinkedList<>();
        long deadline = System.currentTimeMillis() + _timeoutMs;
        try {
            for (long left = _timeoutMs; left > 0; left = deadline - System.currentTimeMillis()) {
                DatagramPacket reply = new DatagramPacket(new byte[_respLen], _respLen);
                socket.setSoTimeout((int) left);
                socket.receive(reply);
                Packet packet = new Packet(Arrays.copyOf(reply.getData(), reply.getLength()),
                        reply.getAddress().getHostAddress(), EProcResult.OK);
                if (_single) {
                    return packet;
                }
                replies.add(packet);
            }
        } catch (SocketTimeoutException ex) {
            // the time is up
        }
        return _single ? new Packet(new byte[0], null, EProcResult.FAIL) : new PacketList(replies);
    }

    public void disconnect() {
        socket.close();
    }

    public void lock(int _timeoutMs) throws InterruptedException {
        lock.tryLock(_timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

}
