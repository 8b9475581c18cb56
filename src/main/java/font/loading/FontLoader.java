/*
 * Sets up a font-loading context: the constructor picks a key byte table by platform API level
 * (one table for 28–30, another for 31–34, null otherwise). openAssetStream opens an asset through
 * a file descriptor and reports compressed-asset failures to the callback. notifyCallback delivers
 * a result code and resource by running the callback on the given executor, not on the caller's
 * thread.
 */
package font.loading;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class FontLoader
{
    public final Executor executor;

    public final FontLoaderCallback callback;

    public final String name;

    public final byte[] keyBytes;

    public final File cacheFile;

    public byte[] signature;

    public PendingCallback[] pendingCallbacks;

    public boolean loaded = false;

    public FontLoader(
            AssetManager asm,
            Executor executor,
            FontLoaderCallback callback,
            String name,
            File cacheFile )
    {
        byte[] keyBytes = null;
        this.executor = executor;
        this.callback = callback;
        this.name = name;
        this.cacheFile = cacheFile;
        int sdkInt = Build.VERSION.SDK_INT;
        // Levels above 34 skip the switch, and levels below 28 hit the default case, so both leave
        // keyBytes null.
        if( sdkInt <= 34 )
        {
            switch( Build.VERSION.SDK_INT )
            {
                case 28:
                case 29:
                case 30:
                    keyBytes = FontSupport.KEYS_API_28_30;
                    break;
                default:
                    break;

                case 31:
                case 32:
                case 33:
                case 34:
                    keyBytes = FontSupport.KEYS_API_31_34;
                    break;
            }
        }
        this.keyBytes = keyBytes;
    }

    public final FileInputStream openAssetStream(
            AssetManager asm,
            String name )
            throws IOException
    {
        try
        {
            // AssetManager.openFd fails with FileNotFoundException for assets stored compressed,
            // which is why the catch block below inspects the message.
            FileInputStream stream =
                asm.openFd( name ).createInputStream();
            return stream;
        }
        catch( FileNotFoundException exception )
        {
            String message = exception.getMessage();
            if( message == null )
            {
                // With no message, the failure can't be identified as a compression problem, so
                // null is returned and the callback is not told.
                return null;
            }
            else if( !message.contains( "compressed" ) )
            {
                return null;
            }
            // Only a message containing "compressed" triggers this notice; the caller still gets
            // null.
            this.callback.onCompressionUnsupported();
            return null;
        }
    }

    public final void notifyCallback(
        final int errorCode,
        final Serializable resource )
    {
        // The code and resource are captured now, and onResult runs later on the executor's
        // thread.
        Runnable runnable = () -> callback.onResult( errorCode, resource );
        executor.execute( runnable );
    }

}
