/*
 * Fills a polygon with one color, scanline by scanline, using an edge table held in static fields.
 * addEdges turns vertex pairs into edges stored top end first, prepareEdges sorts them by top y
 * and sets up the first row, and advanceScanline returns one span per call as edges become active
 * and retire. rasterizeEdges draws each span with drawFlat, optionally limiting it per row with
 * xStarts and xEnds. Because the state is static, one fill must finish before another begins, and
 * the class cannot be instantiated.
 */
package unnamed;

public class ScanlineRasterizer {

    /**
     * Counts ints, not edges, and each edge takes four.
     */
    static int edgeCount;
    /**
     * spanLeft and spanRight are the whole-pixel x ends of the span advanceScanline last produced,
     * with spanRight exclusive in the drawn width.
     */
    static int spanLeft;
    static int spanRight;
    // Edges are stored as groups of four ints: x0, y0, x1, y1
    static int[] edges;
    static int scanY;
    /**
     * activeStart to activeEnd is the int range of edges crossing the current row, and nextEdge is
     * the index of the next left edge to pair in that row.
     */
    static int activeStart;
    static int activeEnd;
    static int nextEdge;

    public static final void drawPolygon(RasterContext canvas, int[] vertices, int color) {
        // Vertices are a flat list of x, y pairs, and the whole array is used as one closed path.
        rasterizeEdges(canvas, vertices, 0, vertices.length, color, null, null);
    }

    public static final void drawPolygonClipped(RasterContext canvas, int[] vertices, int color, int[] clipLeft, int[] clipRight) {
        rasterizeEdges(canvas, vertices, 0, vertices.length, color, clipLeft, clipRight);
    }

    private static final void rasterizeEdges(RasterContext canvas, int[] path, int offset, int length, int color, int[] xStarts, int[] xEnds) {
        int[] clip = new int[4];
        // Only clip[0] (x origin), clip[1] (first row) and clip[3] (end row, exclusive) are read.
        canvas.loadPalette(clip);
        // Only xStarts is checked for one entry per clip row; xEnds is indexed by the same row.
        if (xStarts != null && clip[3] - clip[1] != xStarts.length) {
            throw new IllegalStateException();
        }
        clearEdges();
        addEdges(path, offset, length);
        prepareEdges(clip[1]);

        while (advanceScanline(clip[3])) {
            int spanStart = spanLeft;
            int spanEnd = spanRight;
            int line = scanY;
            if (xStarts != null) {
                int row = line - clip[1];
                // Limits the span to xStarts[row] + clip[0] up to that plus xEnds[row]. With
                // clip[0] 10, a start of 5 and a width of 20, the span is held within 15 to 35,
                // and rows that end up empty are skipped.
                if (spanStart < xStarts[row] + clip[0]) {
                    spanStart = xStarts[row] + clip[0];
                }

                if (spanEnd > xStarts[row] + xEnds[row] + clip[0]) {
                    spanEnd = xStarts[row] + xEnds[row] + clip[0];
                }

                if (spanEnd - spanStart <= 0) {
                    continue;
                }
            }

            canvas.drawFlat(spanStart, line, spanEnd - spanStart, color, 1);
        }

    }

    private static final void addEdges(int[] edgePoints, int startIndex, int vertexCount) {
        // vertexCount is a count of ints, so doubling it gives room for one four-int edge per
        // vertex. A square's 8 ints reserve 16 ints, which is four edges.
        int required = edgeCount + (vertexCount << 1);
        if (edges == null || edges.length < required) {
            int[] grown = new int[required];

            for (int i = 0; i < edgeCount; ++i) {
                grown[i] = edges[i];
            }

            edges = grown;
        }

        int end = startIndex + vertexCount;
        // Starting prev at the last vertex adds the closing edge from the last vertex back to the
        // first.
        int prev = end - 2;

        for (int cur = startIndex; cur < end; cur += 2) {
            int prevY = edgePoints[prev + 1];
            int curY = edgePoints[cur + 1];
            // Each edge is stored top endpoint first. Edges with equal y are dropped, which also
            // keeps the slope division below from dividing by zero.
            if (prevY < curY) {
                edges[edgeCount++] = edgePoints[prev];
                edges[edgeCount++] = prevY;
                edges[edgeCount++] = edgePoints[cur];
                edges[edgeCount++] = curY;
            } else if (curY < prevY) {
                edges[edgeCount++] = edgePoints[cur];
                edges[edgeCount++] = curY;
                edges[edgeCount++] = edgePoints[prev];
                edges[edgeCount++] = prevY;
            }

            prev = cur;
        }

    }

    private static final void prepareEdges(int clipStartY) {
        if (edgeCount >= 0) {
            quickSortEdges(0, edgeCount);
            int startY = edges[1];
            int first = 0;
            // Rows above the clip are never walked; edges that started higher are moved straight
            // to the first visible row.
            if (startY < clipStartY) {
                startY = clipStartY;
            }

            int i;
            for (i = 0; i < edgeCount && startY >= edges[i + 1]; i += 4) {
                int x0 = edges[i];
                // Slope is dx / dy in 16.16 fixed point, since the subtraction binds before the
                // shift.
                int slope = (edges[i + 2] - x0 << 16) / (edges[3 + i] - edges[i + 1]);
                // Adds 32768, half a pixel, for rounding, then steps the edge down to startY. Edge
                // (0,0)-(10,10) with startY 4 gets slope 65536 and x 4.5, which truncates to 4.
                edges[i] = 32768 + (x0 << 16) + slope * (startY - edges[i + 1]);
                edges[i + 2] = slope;
            }

            activeStart = first;
            activeEnd = i;
            nextEdge = i;
            // Set one below startY because advanceScanline increments before using it.
            scanY = startY - 1;
        } else {
            nextEdge = 0;
            activeEnd = 0;
            activeStart = 0;
            scanY = Integer.MAX_VALUE - 1;
        }

    }

    private static final boolean advanceScanline(int clipEndY) {
        int end = activeEnd;
        int next = nextEdge;

        int y;
        int start;
        // Loops until the current row has an unused pair, moving down a row each time, and stops
        // with false once the clip's end row is reached.
        for (y = scanY; next >= end; next = start) {
            ++y;
            scanY = y;
            if (y >= clipEndY) {
                return false;
            }

            start = activeStart;

            // Admits edges whose top has reached this row, using the same fixed-point setup as
            // prepareEdges but with no catch-up step.
            while (end < edgeCount && y >= edges[end + 1]) {
                int x0 = edges[end];
                int slope = (edges[end + 2] - x0 << 16) / (edges[3 + end] - edges[1 + end]);
                edges[end] = (x0 << 16) + 32768;
                edges[end + 2] = slope;
                end += 4;
            }

            for (int i = start; i < end; i += 4) {
                // An edge retires once y reaches its bottom, so the bottom row is not filled. It
                // is swapped to the front of the active range and start moves past it.
                if (y >= edges[3 + i]) {
                    edges[i] = edges[start];
                    edges[i + 1] = edges[start + 1];
                    edges[i + 2] = edges[start + 2];
                    edges[3 + i] = edges[3 + start];
                    start += 4;
                }
            }

            // All edges are used up, so the table is emptied and the fill ends.
            if (start == edgeCount) {
                edgeCount = 0;
                return false;
            }

            // Sorting the active edges by current x lets each consecutive pair bound one filled
            // span, even-odd style.
            sortSpans(start, end);
            activeStart = start;
            activeEnd = end;
        }

        // Emits the span between this edge and the next, then steps both x values by their slopes
        // for the next row.
        spanLeft = edges[next] >> 16;
        spanRight = edges[next + 4] >> 16;
        edges[next] += edges[next + 2];
        edges[4 + next] += edges[next + 6];
        next += 8;
        nextEdge = next;
        return true;
    }

    private static final void quickSortEdges(int left, int right) {
        // Sorts four-int records in [left, right) by top y, using the first record as pivot and
        // moving smaller records in front of it.
        if (right > left + 4) {
            int pivotPos = left;
            int pivotX0 = edges[pivotPos];
            int pivotY0 = edges[1 + pivotPos];
            int pivotX1 = edges[2 + pivotPos];
            int pivotY1 = edges[3 + pivotPos];

            for (int i = left + 4; i < right; i += 4) {
                int y0 = edges[i + 1];
                if (y0 < pivotY0) {
                    edges[pivotPos] = edges[i];
                    edges[pivotPos + 1] = y0;
                    edges[pivotPos + 2] = edges[i + 2];
                    edges[pivotPos + 3] = edges[i + 3];
                    pivotPos += 4;
                    edges[i] = edges[pivotPos];
                    edges[i + 1] = edges[pivotPos + 1];
                    edges[i + 2] = edges[pivotPos + 2];
                    edges[i + 3] = edges[pivotPos + 3];
                }
            }

            edges[pivotPos] = pivotX0;
            edges[pivotPos + 1] = pivotY0;
            edges[pivotPos + 2] = pivotX1;
            edges[pivotPos + 3] = pivotY1;
            quickSortEdges(left, pivotPos);
            quickSortEdges(pivotPos + 4, right);
        }

    }

    private static final void clearEdges() {
        edgeCount = 0;
    }

    ScanlineRasterizer() {
        // Only static members are used, so construction always fails.
        throw new Error();
    }

    private static final void sortSpans(int start, int end) {
        // Bubble sort by x over the active range, with each pass shrinking the range by one record
        // and stopping early when a pass swaps nothing.
        while (end >= 8 + start) {
            boolean sorted = true;

            for (int i = 4 + start; i < end; i += 4) {
                int swapA = edges[i - 4];
                int swapB = edges[i];
                if (swapA > swapB) {
                    sorted = false;
                    edges[i - 4] = swapB;
                    edges[i] = swapA;
                    // Slope and bottom y move with x. Top y is left in place because active edges
                    // no longer read it.
                    swapA = edges[i - 2];
                    edges[i - 2] = edges[2 + i];
                    edges[i + 2] = swapA;
                    swapB = edges[i - 1];
                    edges[i - 1] = edges[3 + i];
                    edges[3 + i] = swapB;
                }
            }

            if (sorted) {
                break;
            }

            end -= 4;
        }

    }
}
