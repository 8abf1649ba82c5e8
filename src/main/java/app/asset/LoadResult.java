/*
 * Immutable holder of loaded bytes, a status code, and whether the bytes came from cache.
 */
package app.asset;

public final class LoadResult
{
	public final boolean fromCache;
	public final int status;
	public final byte[] bytes;

	public LoadResult(byte[] bytes, boolean fromCache, int status) {
		this.status = status;
		this.bytes = bytes;
		this.fromCache = fromCache;
	}
}
