/*
 * Holds a pixel grid and can box-blur it once at construction or scroll it with wraparound. Both
 * operations write into the static scratch array shared by every instance and then swap it with
 * pixels. The array that was replaced therefore becomes the new scratch, and the next blur or
 * scroll on any instance may overwrite it.
 */
package unnamed;

public class PixelBuffer2 extends CacheNode {

    /**
     * Returns the live array, not a copy, so after a blur or scroll it is a different array from
     * the one passed in.
     */
    final int[] getPixels() {
        return pixels;
    }

    int width;
    int height;
    int[] pixels;
    int offset;
    boolean wrapped;
    static int[] scratch;

    PixelBuffer2(int width, int height, int[] pixels, boolean blur) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        if(blur) {
            // 3x3 box blur of each ARGB channel, wrapping around the edges
            int[] r = new int[this.height];
            int[] g = new int[this.height];
            int[] b = new int[this.height];
            int[] a = new int[this.height];
            // Scratch is reallocated only when its length differs, so instances of the same size
            // reuse one array.
            if(scratch == null || scratch.length != this.pixels.length) {
                scratch = new int[this.pixels.length];
            }

            int w = this.height;
            int h = this.height;
            int wm1 = w - 1;
            int hm1 = h - 1;
            int scroff = w * h;
            int rgoff1 = w;
            int rgoff2 = w;

            // The sums are seeded from row 0, then, after the index wraps to the end, rows h-1 and
            // h-2. This gives the window centred on the last row, which is written first.
            for(int y = 2; y >= 0; --y) {
                int ri;
                for(ri = wm1; ri >= 0; --ri) {
                    --rgoff1;
                    int pixel = this.pixels[rgoff1];
                    int alpha = (pixel >> 24) & 255;
                    int red = (pixel >> 16) & 255;
                    int green = (pixel >> 8) & 255;
                    int blue = pixel & 255;
                    a[ri] += alpha;
                    r[ri] += red;
                    g[ri] += green;
                    b[ri] += blue;
                }

                if(rgoff1 == 0) {
                    rgoff1 = scroff;
                }
            }

            int out = scroff;

            for(int row = hm1; row >= 0; --row) {
                int r1 = 1;
                int r2 = 1;
                int sumA = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;

                int l;
                // Seeds the horizontal window with columns 0, w-1 and w-2, the neighbours of the
                // last column, which is written first.
                for(l = 2; l >= 0; --l) {
                    --r2;
                    sumA += a[r2];
                    sumR += r[r2];
                    sumG += g[r2];
                    sumB += b[r2];
                    if(r2 == 0) {
                        r2 = w;
                    }
                }

                for(l = wm1; l >= 0; --l) {
                    --r2;
                    --r1;
                    // Each output channel is the plain average of nine samples, so nine alpha
                    // values of 255 sum to 2295, and 2295/9 = 255.
                    int alpha = sumA / 9;
                    int red = sumR / 9;
                    int green = sumG / 9;
                    int blue = sumB / 9;
                    int[] target = scratch;
                    --out;
                    target[out] = alpha << 24 | red << 16 | green << 8 | blue;
                    // The window slides one column left: r2 brings in the new left column and r1
                    // drops the rightmost one. Both wrap to w at 0.
                    sumA += a[r2] - a[r1];
                    sumR += r[r2] - r[r1];
                    sumB += b[r2] - b[r1];
                    sumG += g[r2] - g[r1];
                    if(r2 == 0) {
                        r2 = w;
                    }

                    if(r1 == 0) {
                        r1 = w;
                    }
                }

                // Moves the vertical window up one row by adding the row above through rgoff1 and
                // subtracting the oldest row through rgoff2. The first pass subtracts row 0.
                for(l = wm1; l >= 0; --l) {
                    int added = this.pixels[--rgoff1];
                    int removed = this.pixels[--rgoff2];
                    int addA = (added >> 24) & 255;
                    int addR = (added >> 16) & 255;
                    int addG = (added >> 8) & 255;
                    int addB = added & 255;
                    int alpha1 = (removed >> 24) & 255;
                    int red1 = (removed >> 16) & 255;
                    int green1 = (removed >> 8) & 255;
                    int blue1 = removed & 255;
                    a[l] += addA - alpha1;
                    r[l] += addR - red1;
                    g[l] += addG - green1;
                    b[l] += addB - blue1;
                }

                if(rgoff1 == 0) {
                    rgoff1 = scroff;
                }

                if(rgoff2 == 0) {
                    rgoff2 = scroff;
                }
            }

            // After the swap, the caller's original array becomes the shared scratch.
            int[] swap = this.pixels;
            this.pixels = scratch;
            scratch = swap;
        }
    }

    // shifts the pixels by (sx, sy), wrapping around both axes
    final void scroll(int sx, int sy) {
        // A zero shift returns at once and leaves pixels in place.
        if(sx != 0 || sy != 0) {
            if(scratch == null || scratch.length != pixels.length) {
                scratch = new int[pixels.length];
            }

            int len = pixels.length;
            int srcX = sx;
            // Wrapping uses bit masks, so the shift wraps only when the row length and total
            // length are powers of two. For example, with a row length of 4, x=3 and sx=1 give
            // (3+1)&3 = 0.
            int sw1 = height - 1;
            int srcY = height * sy;
            int bnd = len - 1;

            for(int i = 0; i < len; i += height) {
                // The row offset is masked by len-1. With a row length of 4, len 16 and sy=1, row
                // start 12 reads from (12+4)&15 = 0, the first row.
                int dstY = i + srcY & bnd;

                for(int x = 0; x < height; ++x) {
                    scratch[i + x] = pixels[dstY + (x + srcX & sw1)];
                }
            }

            int[] swap = pixels;
            pixels = scratch;
            scratch = swap;
        }
    }

}
