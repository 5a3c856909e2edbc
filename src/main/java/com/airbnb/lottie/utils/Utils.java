/*
 * Path and math helpers for rendering. They build a line or cubic segment from relative control
 * points and trim a path to a start/end window shifted by a wrapping offset. They also read a
 * matrix's scale, compare versions, hash four floats and cache the screen density. Trimming and
 * scale reading reuse static scratch objects whose contents each call overwrites.
 */
package com.airbnb.lottie.utils;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.airbnb.lottie.L;
import com.airbnb.lottie.animation.content.TrimPathContent;

import java.io.Closeable;

public final class Utils {

    /**
     * These scratch objects are shared by every call of getScale and applyTrimPath.
     */
    private static final PathMeasure pathMeasure = new PathMeasure();
    private static final Path segmentPath = new Path();
    private static final Path extraSegmentPath = new Path();
    private static final float[] points = new float[4];
    private static final float sqrtTwo = (float) Math.sqrt(2);

    /**
     * -1 means the density has not been read yet; getDensity fills it in on first use.
     */
    private static float density = -1f;

    public static Path createPath(PointF startPoint, PointF endPoint, PointF cp1, PointF cp2) {
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);

        // Control points are offsets from the start and end points. If either is null, or both
        // have zero length, a straight line is drawn instead of a cubic.
        if (cp1 != null && cp2 != null && (cp1.length() != 0 || cp2.length() != 0)) {
            path.cubicTo(
                    startPoint.x + cp1.x, startPoint.y + cp1.y,
                    endPoint.x + cp2.x, endPoint.y + cp2.y,
                    endPoint.x, endPoint.y
            );
        } else {
            path.lineTo(endPoint.x, endPoint.y);
        }
        return path;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Runtime exceptions from close are rethrown; only checked exceptions are dropped.
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public static float getScale(Matrix matrix) {
        points[0] = 0;
        points[1] = 0;
        // The vector (√2, √2) has length 2. Mapping it and the origin, then halving their
        // distance, gives the scale along the diagonal with translation cancelled; a uniform scale
        // of 3 maps it to length 6, giving 3.
        points[2] = sqrtTwo;
        points[3] = sqrtTwo;
        matrix.mapPoints(points);
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]) / 2f;
    }

    public static void applyTrimPath(Path path, TrimPathContent trimPath) {
        if (trimPath == null) {
            return;
        }
        // Start and end are taken as percentages and the offset as a share of 360, so 50, 100 and
        // 90 become 0.5, 1 and 0.25.
        applyTrimPath(path, trimPath.getStart().getValue() / 100f, trimPath.getEnd().getValue() / 100f, trimPath.getOffset().getValue() / 360f);
    }

    public static void applyTrimPath(Path path, float start, float end, float offset) {
        L.beginSection("applyTrimPathIfNeeded");
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        if (start == 1f && end == 0f) {
            // If start and end are 1 and 0, we can skip all this work.
            L.endSection("applyTrimPathIfNeeded");
            return;
        }
        if (length < 1f || Math.abs(end - start - 1) < .01) {
            // If the trim path has few pixels or only 1% of the path is disabled, just draw the
            // whole path.
            L.endSection("applyTrimPathIfNeeded");
            return;
        }

        // Worked case: length 100, start 0.2, end 0.5 and offset 0.75 give 20 and 50, shifted to
        // 95 and 125. The main segment then covers 95–100, since PathMeasure clamps to the length,
        // and the extra segment covers 0–25.
        float absoluteStart = length * start;
        float absoluteEnd = length * end;
        float minStart = Math.min(absoluteStart, absoluteEnd);
        float maxEnd = Math.max(absoluteStart, absoluteEnd);
        float offsetLength = length * offset;
        minStart += offsetLength;
        maxEnd += offsetLength;


        // If the offset pushed both ends past the length, wrap them back into the path.
        if (minStart >= length && maxEnd >= length) {
            minStart = MiscUtils.floorMod(minStart, length);
            maxEnd = MiscUtils.floorMod(maxEnd, length);
        }
        // A negative offset can push either end below zero; each end is wrapped on its own, which
        // can leave minStart above maxEnd.
        if (minStart < 0) {
            minStart = MiscUtils.floorMod(minStart, length);
        }
        if (maxEnd < 0) {
            maxEnd = MiscUtils.floorMod(maxEnd, length);
        }
        // Equal ends after wrapping mean a zero-length window, so the path is emptied.
        if (minStart == maxEnd) {
            path.reset();
            L.endSection("applyTrimPathIfNeeded");
            return;
        }

        // A window that crosses the path's start point is written with a negative minStart. For
        // example, 90 and 30 on length 100 become -10 and 30, so the main segment yields 0–30 and
        // the else-branch below adds 90–100.
        if (minStart >= maxEnd) {
            minStart -= length;
        }
        segmentPath.reset();
        pathMeasure.getSegment(minStart, maxEnd, segmentPath, true);

        if (maxEnd > length) {
            extraSegmentPath.reset();
            pathMeasure.getSegment(0, maxEnd % length, extraSegmentPath, true);
            segmentPath.addPath(extraSegmentPath);
        } else if (minStart < 0) {
            extraSegmentPath.reset();
            pathMeasure.getSegment(minStart + length, length, extraSegmentPath, true);
            segmentPath.addPath(extraSegmentPath);
        }
        // The trimmed result replaces the caller's path in place.
        path.set(segmentPath);
        L.endSection("applyTrimPathIfNeeded");
    }

    public static boolean isAtLeast(int majorVersion, int minorVersion, int patchVersion,
                                    int minMajorVersion, int minMinorVersion, int minPatchVersion) {
        // Versions are compared by major, then minor, then patch. So 5.0.0 meets a 4.9.9 minimum
        // at the major step, and 4.9.9 meets it on an equal patch.
        if (majorVersion < minMajorVersion) {
            return false;
        } else if (majorVersion > minMajorVersion) {
            return true;
        }

        if (minorVersion < minMinorVersion) {
            return false;
        } else if (minorVersion > minMinorVersion) {
            return true;
        }

        return patchVersion >= minPatchVersion;
    }

    public static int hashFor(float a, float b, float c, float d) {
        // Zero components are skipped, since multiplying by them would force the result to 0. Each
        // nonzero value scales the running result with truncation at each step; for example, a = 2
        // alone gives (int)(31·17·2) = 1054.
        int result = 17;
        if (a != 0) {
            result = (int) (31 * result * a);
        }
        if (b != 0) {
            result = (int) (31 * result * b);
        }
        if (c != 0) {
            result = (int) (31 * result * c);
        }
        if (d != 0) {
            result = (int) (31 * result * d);
        }
        return result;
    }

    public static float getDensity() {
        if (density != -1f) {
            return density;
        }
        // The density is read from the system Resources once, and later calls return the cached
        // value.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        return density;
    }

}
