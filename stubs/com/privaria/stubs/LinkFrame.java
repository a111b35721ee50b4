// Stand-in helper: the framing of the app's cloud and device links as TCPSocket writes it ('A' 'P' + 16-bit
// big-endian length + body), shared by the cloud link shadow, the cloud server and the AP box stand-ins.
package com.privaria.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class LinkFrame {
    private LinkFrame() {
    }

    /** The next frame's body, or null when the stream does not start a frame. */
    public static byte[] read(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        if (head[0] != 'A' || head[1] != 'P') {
            return null;
        }
        byte[] body = new byte[((head[2] & 0xFF) << 8) | (head[3] & 0xFF)];
        in.readFully(body);
        return body;
    }

    /** Writes one frame; the socket is locked so that frames sent from several threads do not mix. */
    public static void write(Socket s, byte[] body) throws IOException {
        byte[] head = {'A', 'P', (byte) (body.length >> 8), (byte) body.length};
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(head);
            out.write(body);
            out.flush();
        }
    }
}
