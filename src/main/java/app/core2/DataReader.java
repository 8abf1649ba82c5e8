/*
 * Contract for reading bytes into a slice of a caller's buffer, where each failure kind surfaces
 * as its own checked exception.
 */
package app.core2;

import app.failure.ChecksumFailure;
import app.failure.DecodeFailure;
import app.failure.IoFailure;
import app.failure.LoadFailure;
import app.failure.ParseFailure;
import app.failure.TimeoutFailure;

public interface DataReader {
    int read(byte[] buffer, int offset, int length) throws ParseFailure, DecodeFailure, IoFailure, TimeoutFailure, ChecksumFailure, LoadFailure;
}
