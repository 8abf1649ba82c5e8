/*
 * Receives asset load outcomes: onResult with an integer entry and serializable detail, or
 * onFailure with none.
 */
package app.asset;

import java.io.Serializable;

public interface LoadCallback
{
	void onResult(int entry, java.io.Serializable info);

	void onFailure();

}
