/*
 * Reads sound resources from /sound/<name>.ott into a cache keyed by the bare name and hands
 * copies to the owning ParKingWar's music field. load must run for a name before copyMusic can
 * supply it, and remove drops the entry so a later load reads the resource again.
 */
import java.io.InputStream;
import java.util.Hashtable;

public class FileRead {
    public ParKingWar midlet;
    public Hashtable cache;
    private static final String fileRoute = "/sound/";
    /**
     * Holds the most recent resource path so the error message in load can print it.
     */
    private String longRoute;
    public FileRead(ParKingWar par) {
        cache = new Hashtable();
        midlet = par;
    }
    /**
     * A name already in the cache is skipped. Otherwise the resource is read in 1024-byte chunks,
     * each pass allocating an array grown by the bytes just read; e.g. 2500 bytes take reads of
     * 1024, 1024 and 452. Any exception, such as a missing resource, prints the path and caches
     * nothing.
     */
    public void load(String fileName) {
        if (cache.containsKey(fileName)) return;
        longRoute = fileRoute + fileName + ".ott";
        try {
            InputStream stream = getClass().getResourceAsStream(longRoute);
            byte data[] = new byte[0];
            byte chunk[] = new byte[1024]; // read size
            int nRead;
            while ((nRead = stream.read(chunk)) != -1) {
                byte grown[] = new byte[data.length + nRead];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(chunk, 0, grown, data.length,
                        nRead);
                data = grown;
            }
            cache.put(fileName, data);
            stream.close();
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
        if (cache.containsKey(fileName)) {
            byte list[] = (byte[]) cache.get(fileName);
            midlet.music = new byte[list.length];
            for (int i = 0; i < list.length; i++) midlet.music[i] = list[i];
        } else {
            System.out.println("Error Copy reading file= "
                    + fileName);
        }
    }
    public void remove(String fileName) {
        cache.remove(fileName);
    }
}
