/*
 * Receives a FontLoader's outcomes: a compressed-asset notice, or a result code with a resource.
 */
package font.loading;

import java.io.Serializable;

public interface FontLoaderCallback
{
    void onCompressionUnsupported();

    void onResult(
        final int errorCode,
        final Serializable resource);
}
