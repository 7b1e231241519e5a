// Robolectric shadow (host fix, Android itself is not rebuilt): Robolectric 4.18's legacy graphics
// decode images from streams, buffers and assets, but not from a file on SDK 34+, whose native
// nCreate(FileDescriptor, long, boolean, Source) it leaves unshadowed (ImageDecoder then fails with
// a NullPointerException). This decodes such a file through the stream path, as a device would.
package host.robolectric;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // Ignores length; the stream reads from fd's position to end.
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
    }
}
