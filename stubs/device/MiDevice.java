// Stand-in for a Xiaomi Wi-Fi device: bound to <address>:54321, it answers each miIO hello with
// its device id, the seconds since it started and its token.
package device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ru.p5277.cip.xiaomi.MiHelloPacket;

public class MiDevice extends Thread {

    private final long started = System.currentTimeMillis();
    private final DatagramSocket socket;
    private final int deviceId;
    private final byte[] token;

    public MiDevice(String _bindAddress, int _deviceId, byte[] _token) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(_bindAddress, 54321));
        deviceId = _deviceId;
        token = _token;
    }

    @Override
    public void run() {
        byte[] hello = new MiHelloPacket().getData();
        DatagramPacket request = new DatagramPacket(new byte[64], 64);
        try {
            while (true) {
                socket.receive(request);
                if (Arrays.equals(hello, Arrays.copyOf(request.getData(), request.getLength()))) {
                    ByteBuffer reply = ByteBuffer.allocate(32).putShort((short) 0x2131).putShort((short) 32).putInt(0)
                            .putInt(deviceId).putInt((int) ((System.currentTimeMillis() - started) / 1000)).put(token);
                    socket.send(new DatagramPacket(reply.array(), 32, request.getSocketAddress()));
                }
            }
        } catch (IOException ex) {
            // closed
        }
    }

    public void close() {
        socket.close();
    }

    // <bindAddress> <deviceId> [tokenHex]; without a token, the id four times over
    public static void main(String[] _args) throws IOException {
        int id = Long.decode(_args[1]).intValue();
        ByteBuffer token = ByteBuffer.allocate(16);
        for (int i = 0; i < 16; i++) {
            token.put(_args.length > 2 ? (byte) Integer.parseInt(_args[2].substring(2 * i, 2 * i + 2), 16)
                    : (byte) (id >> (24 - 8 * (i % 4))));
        }
        new MiDevice(_args[0], id, token.array()).run();
    }

}
