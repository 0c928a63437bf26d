/*
 * Tests GifFrame: reading a three-frame GIF, stepping through its frames with wrap-around, and
 * what non-GIF bytes and null input give.
 */
package com.galribex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifFrameTest {

    @Test
    public void stepsCyclicallyThroughTheFramesOfAGif() throws Exception {
        // three_frames.gif: 4x4 frames in red, lime and blue, made with
        // convert -size 4x4 xc:red xc:lime xc:blue -set delay 10 -loop 0 three_frames.gif
        GifFrame gif = GifFrame.GreateGifImage(
                getClass().getResourceAsStream("three_frames.gif").readAllBytes());
        assertEquals(3, gif.size());
        // There are four checks over three frames, and the fourth expects red again, so nextFrame
        // after the last frame wraps to the first. Color.GREEN is the lime of the generator
        // command.
        int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.RED };
        for (int colour : colours) {
            assertEquals(colour, gif.getImage().getPixel(1, 1));
            gif.nextFrame();
        }
    }

    @Test
    public void badInputGivesNoFrames() {
        // Non-GIF bytes still give an object, with size 0 and a null image, while null input gives
        // null itself.
        GifFrame gif = GifFrame.GreateGifImage("no gif".getBytes());
        assertEquals(0, gif.size());
        assertNull(gif.getImage());
        assertNull(GifFrame.GreateGifImage(null));
    }
}
