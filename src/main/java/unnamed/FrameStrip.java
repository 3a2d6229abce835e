/*
 * Treats an image as a vertical strip of equal-height frames and draws one frame by index. Sizes
 * come from the BubbleRenderer tables or from an explicit width and frame height.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameStrip {

    public int width;
    public int frameHeight;
    public int frameCount;
    public Image image;

    /**
     * If BubbleRenderer returns no image, the fields stay zero and null, and drawFrame draws
     * nothing.
     */
    public FrameStrip(int imageId) {

        Image loaded;

        if ((loaded = BubbleRenderer.getImage(imageId)) != null) {
            this.image = loaded;
            this.width = BubbleRenderer.imageSizes[imageId][0];
            // Entry 1 divided by the frame count in entry 2; for example 64 / 4 gives frameHeight
            // 16.
            this.frameHeight = BubbleRenderer.imageSizes[imageId][1] / BubbleRenderer.imageSizes[imageId][2];
            this.frameCount = BubbleRenderer.imageSizes[imageId][2];
        }
    }

    public FrameStrip(Image image, int width, int frameHeight) {

        if (image != null) {
            this.image = image;
            this.width = width;
            this.frameHeight = frameHeight;
            // Integer division drops any partial frame at the bottom; an image shorter than one
            // frame still counts as one frame.
            this.frameCount = image.getHeight() / frameHeight;
            if (this.frameCount <= 0) {
                this.frameCount = 1;
            }
        }
    }

    public final void drawFrame(int frame, int dstX, int dstY, int transform, int anchor, GameGraphics g) {

        try {

            if (this.image == null) {
                return;
            }

            // Values past the last frame draw the last frame. Drawing errors are swallowed.
            if (frame > this.frameCount - 1) {
                frame = this.frameCount - 1;
            }

            // The frame's top edge is frame × frameHeight, so frame 2 of 16-high frames starts at
            // y 32.
            g.drawRegion(this.image, 0, frame * this.frameHeight, this.width, this.frameHeight, transform, dstX, dstY, anchor);

        } catch (Exception ignored) {
        }

    }
}
