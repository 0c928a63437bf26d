package com.galribex.util;

import android.graphics.Bitmap;

/**
 * Steps through the frames of a GIF once; the decoding itself is Glide's GifDecoder.
 */
public class GifDecoder {

    private com.bumptech.glide.gifdecoder.GifDecoder decoder;
    private int frame;

    /**
     * Throws on null data.
     */
    public GifDecoder(byte[] data) {
        // Glide gets and returns its bitmaps through this provider. Released bitmaps are recycled.
        this.decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
                new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                    public Bitmap obtain(int width, int height, Bitmap.Config config) {
                        return Bitmap.createBitmap(width, height, config);
                    }

                    public void release(Bitmap bitmap) {
                        bitmap.recycle();
                    }
                });
        // frame counts steps taken, starting from 0.
        this.decoder.read(data);
        this.frame = 0;
    }

    /**
     * False once every frame was stepped past; data that is no GIF has no frames.
     */
    public boolean moreFrames() {
        // Glide's index wraps back to 0 after the last frame, so this counts steps instead.
        return frame < decoder.getFrameCount();
    }

    public Bitmap decodeImage() {
        // Does not move on; nextFrame steps forward.
        return decoder.getNextFrame();
    }

    public void nextFrame() {
        decoder.advance();
        ++frame;
    }

    public void clear() {
        decoder.clear();
    }
}
