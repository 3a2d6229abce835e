/*
 * Loads a sprite layout from a binary stream and draws its frames from one shared image. Every
 * loader reads the same shape: regions, which are source rectangles in the image; frames, which
 * are lists of points that each place a region at an offset; then a sequence of shorts. The
 * loaders differ only in how wide region coordinates are and in whether sequence markers are split
 * into buckets. Parsing also measures width and height from the first frame. A caller must assign
 * image before draw and set formatVersion before a readLayoutV2 load to turn on bucket splitting.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import main.Game;

public final class Animation {

    /**
     * Source image for every region; no loader here assigns it, so it must be set before draw.
     */
    public Image image;

    /**
     * Parsed source rectangles; draw finds one by its key, while the size measurement indexes this
     * array by position.
     */
    private Region[] regions;

    private Frame[] frames;

    /**
     * Every sequence entry as read, marker entries included.
     */
    public short[] sequence;

    public short[][] buckets;

    /**
     * Stays 0 unless a caller sets it; a value of 201 or more switches readLayoutV2 to bucket
     * splitting.
     */
    public int formatVersion;

    public int loadMode;

    /**
     * Extent of frame 0 found while parsing; the bounds start at 0, so the box always contains the
     * origin.
     */
    public int width;

    public int height;

    public Animation() {

        // Allocated only here, so a later load on the same object overwrites only the slots it
        // fills.
        buckets = new short[16][];
        loadMode = 0;
    }

    /**
     * Parses a resource with readLayoutV2, so bucket splitting follows formatVersion; read errors
     * are swallowed, and fields keep what was set before the failing read.
     */
    public final void load(String path) {

        DataInputStream dataStream;

        try {

            // A missing resource gives a null stream here; the first read inside the parse then
            // fails and is swallowed, so the catch below does not return.
            InputStream stream = ParticleField.openResource(path);
            dataStream = new DataInputStream(stream);

        } catch (Exception e) {
            return;
        }

        readLayoutV2(dataStream);

        try {
            dataStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same as load but parses with readLayout, which keeps the sequence flat and never fills
     * buckets.
     */
    public final void loadLegacy(String path) {

        DataInputStream dataStream;

        try {

            InputStream stream = ParticleField.openResource(path);
            dataStream = new DataInputStream(stream);

        } catch (Exception e) {
            return;
        }

        readLayout(dataStream);

        try {
            dataStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads a signed byte region count, then per region a key byte and srcX, srcY, width and
     * height as unsigned bytes (0 to 255); then a short frame count, each frame's byte point count
     * and points as short x, short y and region byte; then a short-length sequence. Any exception
     * ends parsing silently, so a truncated stream leaves the later arrays unset or partly filled.
     */
    private void readLayout(DataInputStream input) {

        short minX = 0;
        short minY = 0;
        int maxX = 0;
        int maxY = 0;

        try {

            // A signed byte, so at most 127 regions; a negative count throws and ends the parse.
            byte regionCount = input.readByte();
            this.regions = new Region[regionCount];

            for (int regionIndex = 0; regionIndex < regionCount; ++regionIndex) {

                this.regions[regionIndex] = new Region();
                this.regions[regionIndex].key = input.readByte();
                this.regions[regionIndex].srcX = input.readUnsignedByte();
                this.regions[regionIndex].srcY = input.readUnsignedByte();
                this.regions[regionIndex].width = input.readUnsignedByte();
                this.regions[regionIndex].height = input.readUnsignedByte();
            }

            int frameCount = input.readShort();
            this.frames = new Frame[frameCount];

            for (int frameIndex = 0; frameIndex < this.frames.length; ++frameIndex) {

                this.frames[frameIndex] = new Frame();

                // At most 127 points per frame; a negative count throws and ends the parse.
                byte pointCount = input.readByte();

                this.frames[frameIndex].xs = new short[pointCount];
                this.frames[frameIndex].ys = new short[pointCount];
                this.frames[frameIndex].regionIndices = new byte[pointCount];

                for (int pointIndex = 0; pointIndex < pointCount; ++pointIndex) {

                    this.frames[frameIndex].xs[pointIndex] = input.readShort();
                    this.frames[frameIndex].ys[pointIndex] = input.readShort();
                    this.frames[frameIndex].regionIndices[pointIndex] = input.readByte();

                    // the bounding box is measured on the first frame only
                    if (frameIndex == 0) {

                        // The minimum starts at 0, so a frame lying wholly at positive offsets is
                        // still measured from the origin.
                        if (minX > this.frames[frameIndex].xs[pointIndex]) {
                            minX = this.frames[frameIndex].xs[pointIndex];
                        }

                        if (minY > this.frames[frameIndex].ys[pointIndex]) {
                            minY = this.frames[frameIndex].ys[pointIndex];
                        }

                        // The far edge is the point offset plus the width of regions at the
                        // point's region byte, used as a position; with points at x = −4 on a
                        // 10-wide region and x = 3 on a 5-wide one, minX = −4, maxX = 8, width =
                        // 12.
                        if (maxX < this.frames[frameIndex].xs[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].width) {
                            maxX = this.frames[frameIndex].xs[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].width;
                        }

                        if (maxY < this.frames[frameIndex].ys[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].height) {
                            maxY = this.frames[frameIndex].ys[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].height;
                        }

                        // Recomputed after every point of frame 0, so the last point leaves the
                        // full extent.
                        this.width = maxX - minX;
                        this.height = maxY - minY;
                    }
                }
            }

            int sequenceLength = input.readShort();
            this.sequence = new short[sequenceLength];

            for (int seqIndex = 0; seqIndex < this.sequence.length; ++seqIndex) {
                this.sequence[seqIndex] = input.readShort();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Parses the same layout as readLayout, except that when formatVersion is at least 201 the
     * sequence is also split into runs stored in buckets.
     */
    private void readLayoutV2(DataInputStream dataInputStream) {

        short minX = 0;
        short minY = 0;
        int maxX = 0;
        int maxY = 0;

        try {

            byte regionCount;

            StringBuffer debugText = new StringBuffer().append("small num= ");
            regionCount = dataInputStream.readByte();
            debugText.append(regionCount);
            MathUtil.logDebug();

            this.regions = new Region[regionCount];

            for (int regionIndex = 0; regionIndex < regionCount; ++regionIndex) {

                this.regions[regionIndex] = new Region();
                this.regions[regionIndex].key = dataInputStream.readByte();
                this.regions[regionIndex].srcX = dataInputStream.readUnsignedByte();
                this.regions[regionIndex].srcY = dataInputStream.readUnsignedByte();
                this.regions[regionIndex].width = dataInputStream.readUnsignedByte();
                this.regions[regionIndex].height = dataInputStream.readUnsignedByte();
            }

            short frameCount = dataInputStream.readShort();

            this.frames = new Frame[frameCount];

            for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {

                this.frames[frameIndex] = new Frame();

                byte pointN = dataInputStream.readByte();

                this.frames[frameIndex].xs = new short[pointN];
                this.frames[frameIndex].ys = new short[pointN];
                this.frames[frameIndex].regionIndices = new byte[pointN];

                for (int pointIndex = 0; pointIndex < pointN; ++pointIndex) {

                    this.frames[frameIndex].xs[pointIndex] = dataInputStream.readShort();
                    this.frames[frameIndex].ys[pointIndex] = dataInputStream.readShort();
                    this.frames[frameIndex].regionIndices[pointIndex] = dataInputStream.readByte();

                    if (frameIndex == 0) {

                        if (minX > this.frames[frameIndex].xs[pointIndex]) {
                            minX = this.frames[frameIndex].xs[pointIndex];
                        }

                        if (minY > this.frames[frameIndex].ys[pointIndex]) {
                            minY = this.frames[frameIndex].ys[pointIndex];
                        }

                        if (maxX < this.frames[frameIndex].xs[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].width) {
                            maxX = this.frames[frameIndex].xs[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].width;
                        }

                        if (maxY < this.frames[frameIndex].ys[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].height) {
                            maxY = this.frames[frameIndex].ys[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].height;
                        }

                        this.width = maxX - minX;
                        this.height = maxY - minY;
                    }
                }
            }

            short sequenceLength = dataInputStream.readShort();
            this.sequence = new short[sequenceLength];

            if (this.formatVersion < 201) {

                for (int seqIndex = 0; seqIndex < sequenceLength; ++seqIndex) {
                    this.sequence[seqIndex] = dataInputStream.readShort();
                }

            } else {

                // entries below -500 close the pending run and select its bucket
                short[] pending = new short[sequenceLength];
                // Counts the non-marker entries gathered since the last marker; with entries 3, 4,
                // −502, 7, −500, slot MathUtil.abs(−2) receives {3, 4} and slot MathUtil.abs(0)
                // receives {7}.
                int pendingCount = 0;

                String joined = "";
                int hasMarkers = 0;

                for (int seqIndex = 0; seqIndex < sequenceLength; ++seqIndex) {
                    short entry = dataInputStream.readShort();
                    StringBuffer stringBuffer = new StringBuffer();
                    String appended = stringBuffer.append(joined).append(entry).append(",").toString();

                    joined = appended;
                    this.sequence[seqIndex] = entry;

                    // Any negative entry is a marker, since entry + 500 < 500 holds exactly when
                    // entry < 0; its slot MathUtil.abs(entry + 500) must fall within 0 to 15, or
                    // the store throws and ends parsing.
                    if (entry + 500 < 500) {

                        short bucket = (short) MathUtil.abs(entry + 500);
                        // The run is copied into an exact-length array that replaces whatever the
                        // slot held; marker entries never join a run.
                        this.buckets[bucket] = new short[pendingCount];
                        System.arraycopy(pending, 0, this.buckets[bucket], 0, pendingCount);
                        // Entries after the last marker stay here and reach no slot.
                        pendingCount = 0;
                        hasMarkers = 1;

                    } else {
                        pending[pendingCount++] = entry;
                    }
                }

                // With no markers, pending holds the whole sequence, and bucket 0 becomes that
                // array.
                if (hasMarkers == 0) {

                    this.buckets[0] = new short[pendingCount];
                    System.arraycopy(pending, 0, this.buckets[0], 0, pendingCount);

                } else {

                    // Each slot no marker filled becomes the same array object as slot 2, not a
                    // copy, and stays null if slot 2 is also null.
                    for (int bucketIndex = 0; bucketIndex < 16; ++bucketIndex) {
                        if (this.buckets[bucketIndex] == null) {
                            this.buckets[bucketIndex] = this.buckets[2];
                        }
                    }

                }
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Parses an in-memory layout with readLayoutSized, where size picks the width of the region
     * source coordinates.
     */
    public final void loadBytesSized(byte[] bytes, byte size) {

        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream dataStream = new DataInputStream(byteStream);
        this.readLayoutSized(dataStream, size);
    }

    /**
     * Parses an in-memory layout with readLayoutV2, so formatVersion decides bucket splitting as
     * it does for load.
     */
    public final void loadBytes(byte[] bytes) {

        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream dataStream = new DataInputStream(byteStream);
        this.readLayoutV2(dataStream);
    }

    /**
     * Draws one frame by placing each point's region at (x, y) plus the point's offset. frameIndex
     * is read outside any try, so an out-of-range index throws to the caller. Per-point drawing
     * errors are swallowed and skip only that point, including a key with no matching region. Mode
     * −1 draws plainly, mode 0 plainly with a lift, and modes 1 and 2 use transforms 2 and 7 with
     * negated x offsets; any other mode draws nothing.
     */
    public final void draw(GameGraphics g, int frameIndex, int x, int y, int mode, int state) {

        if (this.frames != null && this.frames.length != 0) {

            Frame frame = this.frames[frameIndex];

            for (int pointIndex = 0; pointIndex < frame.xs.length; ++pointIndex) {

                byte regionKey = frame.regionIndices[pointIndex];
                int regionIndex = 0;

                Region region;

                // Linear search of regions by key; region is null when no key matches, and the
                // null dereference below is caught.
                while (true) {
                    if (regionIndex < this.regions.length) {
                        if (this.regions[regionIndex].key == regionKey) {
                            region = this.regions[regionIndex];
                            break;
                        }

                        ++regionIndex;
                        continue;
                    }

                    region = null;
                    break;
                }

                try {

                    if (mode == -1) {

                        g.drawRegion(this.image, region.srcX, region.srcY, region.width, region.height, 0, x + frame.xs[pointIndex], y + frame.ys[pointIndex], 0);

                    } else if (mode == 0) {

                        // Modes 0 to 2 raise the point by Game.yOffset only while state is 1, 2 or
                        // 3; mode −1 never does.
                        g.drawRegion(this.image, region.srcX, region.srcY, region.width, region.height, 0, x + frame.xs[pointIndex], y + frame.ys[pointIndex] - (state < 4 && state > 0 ? Game.yOffset : 0), 0);

                    } else if (mode == 1) {

                        // x offsets are subtracted so the layout flips about x, paired with
                        // transform 2 and Anchor.mirrorAnchor.
                        g.drawRegion(this.image, region.srcX, region.srcY, region.width, region.height, 2, x - frame.xs[pointIndex], y + frame.ys[pointIndex] - (state < 4 && state > 0 ? Game.yOffset : 0), Anchor.mirrorAnchor);

                    } else if (mode == 2) {

                        // As mode 1 but with transform 7 and Anchor.mirrorRot90Anchor; y offsets
                        // keep their sign.
                        g.drawRegion(this.image, region.srcX, region.srcY, region.width, region.height, 7, x - frame.xs[pointIndex], y + frame.ys[pointIndex] - (state < 4 && state > 0 ? Game.yOffset : 0), Anchor.mirrorRot90Anchor);
                    }

                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * The same parse as readLayout, except for how region source coordinates are read; errors end
     * parsing silently.
     */
    private void readLayoutSized(DataInputStream dataInputStream, byte coordSize) {

        short minX = 0;
        short minY = 0;
        int maxX = 0;
        int maxY = 0;

        try {

            byte regionNum = dataInputStream.readByte();
            this.regions = new Region[regionNum];

            for (int regionIndex = 0; regionIndex < regionNum; ++regionIndex) {

                this.regions[regionIndex] = new Region();
                this.regions[regionIndex].key = dataInputStream.readByte();

                // a size of 1 stores source coordinates as single bytes
                if (coordSize == 1) {
                    this.regions[regionIndex].srcX = dataInputStream.readUnsignedByte();
                    this.regions[regionIndex].srcY = dataInputStream.readUnsignedByte();
                } else {
                    // Any other size reads them as signed two-byte shorts, allowing sources beyond
                    // 255.
                    this.regions[regionIndex].srcX = dataInputStream.readShort();
                    this.regions[regionIndex].srcY = dataInputStream.readShort();
                }

                this.regions[regionIndex].width = dataInputStream.readUnsignedByte();
                this.regions[regionIndex].height = dataInputStream.readUnsignedByte();
            }

            short frameNum = dataInputStream.readShort();

            this.frames = new Frame[frameNum];

            for (int frameIndex = 0; frameIndex < this.frames.length; ++frameIndex) {

                this.frames[frameIndex] = new Frame();

                byte pointNum = dataInputStream.readByte();

                this.frames[frameIndex].xs = new short[pointNum];
                this.frames[frameIndex].ys = new short[pointNum];
                this.frames[frameIndex].regionIndices = new byte[pointNum];

                for (int pointIndex = 0; pointIndex < pointNum; ++pointIndex) {

                    this.frames[frameIndex].xs[pointIndex] = dataInputStream.readShort();
                    this.frames[frameIndex].ys[pointIndex] = dataInputStream.readShort();
                    this.frames[frameIndex].regionIndices[pointIndex] = dataInputStream.readByte();

                    if (frameIndex == 0) {

                        if (minX > this.frames[frameIndex].xs[pointIndex]) {
                            minX = this.frames[frameIndex].xs[pointIndex];
                        }

                        if (minY > this.frames[frameIndex].ys[pointIndex]) {
                            minY = this.frames[frameIndex].ys[pointIndex];
                        }

                        if (maxX < this.frames[frameIndex].xs[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].width) {
                            maxX = this.frames[frameIndex].xs[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].width;
                        }

                        if (maxY < this.frames[frameIndex].ys[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].height) {
                            maxY = this.frames[frameIndex].ys[pointIndex] + this.regions[this.frames[frameIndex].regionIndices[pointIndex]].height;
                        }

                        this.width = maxX - minX;
                        this.height = maxY - minY;
                    }
                }
            }

            short seqLen = dataInputStream.readShort();
            this.sequence = new short[seqLen];

            for (int seqIndex = 0; seqIndex < this.sequence.length; ++seqIndex) {
                this.sequence[seqIndex] = dataInputStream.readShort();
            }

        } catch (Exception ignored) {
        }
    }
}
