import java.io.InputStream;
import java.util.Hashtable;

public class FileRead {
    public ParKingWar midlet;
    public Hashtable interpre;
    private static final String fileRoute = "/sound/";
    private String longRoute;
    public FileRead(ParKingWar par) {
        interpre = new Hashtable();
        midlet = par;
    }
    /**
     * Reads /sound/<name>.ott once into the cache, 1024 bytes at a time. A name already cached is
     * skipped.
     */
    public void load(String fileName) {
        if (interpre.containsKey(fileName)) return;
        longRoute = fileRoute + fileName + ".ott";
        try {
            InputStream tmpStream = getClass().getResourceAsStream(longRoute);
            byte tmpByte[] = new byte[0];
            byte tmpByte1[] = new byte[1024]; // read size
            int nRead;
            while ((nRead = tmpStream.read(tmpByte1)) != -1) {
                // The buffer grows by each chunk's size, e.g. a 2348-byte file gives 1024, 2048,
                // then 2348 bytes.
                byte tmmpByte[] = new byte[tmpByte.length + nRead];
                System.arraycopy(tmpByte, 0, tmmpByte, 0, tmpByte.length);
                System.arraycopy(tmpByte1, 0, tmmpByte, tmpByte.length,
                        nRead);
                tmpByte = tmmpByte;
            }
            // Stored only after the whole stream is read, so a failed read leaves no entry and a
            // later load tries again.
            interpre.put(fileName, tmpByte);
            tmpStream.close();
        } catch (Exception e) {
            System.out.println("Error load reaing file= " + longRoute);
            System.out.println("Error:" + e.toString());
        }
    }
    /**
     * Gives midlet.music its own copy of the cached bytes. An uncached name leaves midlet.music
     * unchanged.
     */
    public void copyMusic(String fileName) {
        if (interpre.containsKey(fileName)) {
            byte list[] = (byte[]) interpre.get(fileName);
            midlet.music = new byte[list.length];
            for (int i = 0; i < list.length; i++) midlet.music[i] = list[i];
        } else {
            System.out.println("Error Copy reading file= "
                    + fileName);
            return;
        }
    }
    public void remove(String archiv) {
        interpre.remove(archiv);
    }
}
