/*
 * Collects the bitmaps decoded from animated image bytes, in order, with a cursor that loops
 * through them. GreateGifImage passes the bytes to GifDecoder and appends each decoded frame until
 * the decoder reports no more frames or decoding throws. It then clears the decoder.
 */
package com.galribex.util;

import android.graphics.Bitmap;

import java.util.Vector;

public class GifFrame {

    private Vector<Bitmap> frames;
    private int index;

    public GifFrame() {
        this.frames = new Vector<Bitmap>(1);
        this.index = 0;
    }

    public void addImage(Bitmap image) {
        this.frames.addElement(image);
    }

    public int size() {
        return this.frames.size();
    }

    public Bitmap getImage() {
        // Returns null when no frame was added.
        return (size() == 0) ? null : this.frames.elementAt(index);
    }

    public void nextFrame() {
        // Wraps after the last frame, so with 3 frames the index goes 0, 1, 2, 0.
        if (index + 1 < size()) {
            ++index;
        } else {
            index = 0;
        }
    }

    public static GifFrame GreateGifImage(byte[] data) {
        try {
            GifFrame gifFrame = new GifFrame();
            GifDecoder gifDecoder = new GifDecoder(data);
            while (gifDecoder.moreFrames()) {
                Bitmap image = null;
                try {
                    image = gifDecoder.decodeImage();
                    if (gifFrame != null && image != null) {
                        gifFrame.addImage(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stops decoding but keeps the frames already added.
                    break;
                }
                gifDecoder.nextFrame();
            }
            gifDecoder.clear();
            return gifFrame;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
