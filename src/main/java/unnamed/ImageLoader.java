/*
 * Loads an image resource from "/x" plus GameGraphics.resourcePrefix plus the path. It first XORs
 * the resource bytes with a repeating key and decodes them; if that fails, it loads the same path
 * directly. load and now forward to ImageLoader2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    // XOR key for encrypted image resources (placeholder)
    private static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0};
    /**
     * Each call makes its own loader, so every image starts at key byte 0.
     */
    private int keyPos = 0;

    public static Image loadImage(String path) {

        Image image = null;
        String resPath = new StringBuffer().append("/x").append(GameGraphics.resourcePrefix).append(path).toString();

        try {

            // A missing resource gives a null stream, whose NullPointerException is caught like a
            // decode error and leads to the direct load.
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(resPath));
            int length = stream.available();
            byte[] images = new byte[length];

            stream.read(images, 0, length);

            ImageLoader loader = new ImageLoader();

            loader.keyPos = 0;

            for (int index = 0; index < images.length; ++index) {

                byte tmp = images[index];
                tmp = (byte) (tmp & 255 ^ key[loader.keyPos++] & 255);

                // Wraps to 0 once the position reaches the key length, cycling the key over the
                // data.
                if (loader.keyPos >= key.length) {
                    loader.keyPos %= key.length;
                }

                images[index] = tmp;
            }

            image = Image.createImage(images, 0, length);

        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) {
        }

        // fall back to the resource as a plain image
        if (image == null) {

            // An IOException from the direct load makes the method return null.
            try {

                image = Image.createImage(resPath);

            } catch (IOException e) {
                return null;
            }

        }

        return image;
    }

    public static Image load(String path) {
        return ImageLoader2.load(path);
    }

    public static long now() {
        return ImageLoader2.now();
    }
}
