/*
 * Holds a log file and its cached modification time, ordered so that sorting puts the most
 * recently modified first.
 */
package app.core3;

import java.io.File;

public final class LogFile implements Comparable {

    public File file;
    public long lastModified;

    // logFile.compareTo(logFile2) = Long.compare(logFile2.lastModified, this.lastModified)
    @Override
    public int compareTo(Object obj) {
        LogFile other = (LogFile) obj;
        return Long.compare(other.lastModified, this.lastModified);
    }

}
