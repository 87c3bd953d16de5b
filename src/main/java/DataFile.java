import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** A game data resource, read whole. */
public class DataFile {

    /** The resource's bytes; null if it could not be read. */
    public byte[] data;

    public DataFile(String name) {
        try {
            DataInputStream in = MainCanvas.openResource(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } catch (IOException ex) {
            // unreadable: data stays null
        }
    }
}
