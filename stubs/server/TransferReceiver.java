/*
 * Small stand-in for the peer device that receives media from the app's TransmissionActivity, written for this project.
 *
 * Run from /work/main:  java stubs/server/TransferReceiver.java [port] [folder]   (defaults 9999 and ./received; binds 127.0.0.1)
 * Protocol (java.io.DataOutputStream / DataInputStream, big-endian), one connection per batch:
 *   sender, per file: writeInt(1), writeUTF(fileName), writeLong(length), then exactly length bytes;
 *   sender, at the end: writeInt(0);
 *   receiver answers:  writeInt(count of files stored), then closes.
 * Files are stored under their base name (path parts stripped); an existing name gets a suffix: name_1.ext, name_2.ext, ...
 */
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.*;

public class TransferReceiver {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        Path dir = Paths.get(args.length > 1 ? args[1] : "received").toAbsolutePath();
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("transfer receiver on 127.0.0.1:" + port + ", storing into " + dir);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> receive(socket, dir)).start();
            }
        }
    }

    static void receive(Socket socket, Path dir) {
        int count = 0;
        try (socket;
             DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            int marker;
            while ((marker = in.readInt()) == 1) {
                String name = in.readUTF();
                long length = in.readLong();
                if (length < 0) throw new IOException("negative length for " + name);
                Path file = create(dir, name);
                try (OutputStream fo = Files.newOutputStream(file)) {
                    byte[] buf = new byte[64 * 1024];
                    for (long left = length; left > 0; ) {
                        int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) {
                            fo.close();
                            Files.delete(file);
                            throw new EOFException(name + " cut short, " + left + " of " + length + " bytes missing");
                        }
                        fo.write(buf, 0, n);
                        left -= n;
                    }
                }
                count++;
                System.out.println("received " + file.getFileName() + " " + length + " bytes");
            }
            if (marker != 0) throw new IOException("bad marker " + marker);
            out.writeInt(count);
            out.flush();
            System.out.println("connection from " + socket.getRemoteSocketAddress() + " done, " + count + " file(s)");
        } catch (IOException e) {
            System.out.println("connection failed after " + count + " file(s): " + e);
        }
    }

    /** Creates a new empty file for the base name of {@code name}, adding _1, _2, ... if the name is taken. */
    static synchronized Path create(Path dir, String name) throws IOException {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) base = "file";
        int dot = base.lastIndexOf('.');
        String stem = dot > 0 ? base.substring(0, dot) : base, ext = dot > 0 ? base.substring(dot) : "";
        for (int i = 0; ; i++) {
            try {
                return Files.createFile(dir.resolve(i == 0 ? base : stem + "_" + i + ext));
            } catch (FileAlreadyExistsException e) {
                // try the next suffix
            }
        }
    }
}
