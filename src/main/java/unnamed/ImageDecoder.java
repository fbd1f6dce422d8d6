/*
 * Reads one image file from a resource cache, decodes it with ImageIO and resamples it by nearest
 * neighbour to the requested size. The cache and loader arguments are ignored, and the cache given
 * to the constructor is used instead. The float path also reads child file 1 of the same id as a
 * 12-bit intensity map and merges it into RGBA floats. A missing entry or an IOException gives
 * null.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageDecoder extends CacheBase {
   private int fileId;
   static int[] lookupTable = new int[256];
   static double cachedScale = -1.0D;
   private ResourceCache3 resourceCache;

   final boolean isAvailable(ResourceCache3 cache, ModelLoader4 loader, byte unused) {
      return this.resourceCache.isEntryPresent(this.fileId, 0);
   }

   final int[] decodePixels(ResourceCache3 cache, ModelLoader4 loader, double scale, int width, int height, boolean flag, int unused) {
      try {
         byte[] data = this.resourceCache.readEntry(this.fileId, (byte)0);
         return data == null?null:this.decodeImage(data, width, height);
      } catch (IOException e) {
         return null;
      }
   }

   final float[] toFloatArray(ResourceCache3 cache, ModelLoader4 loader, int width, int height, boolean flag, int unused) {
      try {
         byte[] data = this.resourceCache.readEntry(this.fileId, (byte)0);
         if(data == null) {
            return null;
         } else {
            int[] pixels = this.decodeImage(data, width, height);
            int[] intensity = null;
            byte[] intensityData = this.resourceCache.readChildFile(this.fileId, 1);
            // Intensity is used only when child file 1 both reads non-null and is reported
            // present. Its values are cut to 12 bits, 0 to 4095.
            if(intensityData != null && this.resourceCache.hasFile(this.fileId, 1)) {
               intensity = this.decodeImage(intensityData, width, height);

               for(int i = 0; i < intensity.length; ++i) {
                  intensity[i] &= 4095;
               }
            }

            if(intensity == null) {
               // Without an intensity map every factor below is exactly 1, so the colours come out
               // only normalised to 0..1.
               intensity = new int[pixels.length];
            }

            float[] result = new float[pixels.length * 4];
            int offset = 0;

            // each pixel becomes red, green, blue and alpha, with the colour scaled by the 12-bit intensity
            for(int i = 0; i < pixels.length; ++i) {
               int pixel = pixels[i];
               int alpha = pixel >>> 24;
               int red = (pixel & 16711680) >> 16;
               int green = (pixel & '\uff00') >> 8;
               // The variable is reused to hold the blue channel.
               pixel &= 255;
               // The factor runs from 1 at intensity 0 up to about 32 at 4095. At 2048 it is 1 +
               // 2048 * 31 / 4096 = 16.5, so a red of 255 becomes 16.5. Alpha is never scaled.
               float factor = 1.0F + (float)intensity[i] * 31.0F / 4096.0F;
               result[offset++] = factor * (float)red / 255.0F;
               result[offset++] = factor * (float)green / 255.0F;
               result[offset++] = factor * (float)pixel / 255.0F;
               result[offset++] = (float)alpha / 255.0F;
            }

            return result;
         }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   private final int[] decodeImage(byte[] data, int width, int height) throws IOException {
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
      int[] pixels = extractPixels(image);
      if(width == image.getWidth() && height == image.getHeight()) {
         return pixels;
      } else {
         int[] resized = new int[width * height];
         for(int i = 0; i < resized.length; ++i) {
            // Each target pixel takes the source pixel at the proportionally scaled row and
            // column. Going from 4x4 to 2x2, i = 3 is row 1 and column 1, which scale to 2 and 2,
            // so it reads source index 2 * 4 + 2 = 10.
            resized[i] = pixels[(i / width) * image.getHeight() / height * image.getWidth() + (i % width) * image.getWidth() / width];
         }

         return resized;
      }
   }

   public static final int[] extractPixels(BufferedImage image) {
      int[] result;
      // Type 10 is BufferedImage.TYPE_BYTE_GRAY and type 0 is TYPE_CUSTOM. Every other type
      // converts through getRGB into default ARGB ints.
      if(image.getType() != 10 && image.getType() != 0) {
         return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
      } else {
         // grey images become opaque ARGB; custom images are read as grey and alpha pairs
         int[] samples = image.getRaster().getPixels(0, 0, image.getWidth(), image.getHeight(), (int[])null);
         result = new int[image.getWidth() * image.getHeight()];
         int i;
         if(image.getType() == 10) {
            for(i = 0; i < result.length; ++i) {
               // The grey sample is copied into red, green and blue under a full alpha byte.
               result[i] = -16777216 + samples[i] + (samples[i] << 8) + (samples[i] << 16);
            }

            return result;
         } else {
            for(i = 0; i < result.length; ++i) {
               // Two samples are read per pixel: the first is copied into red, green and blue, and
               // the second becomes alpha.
               result[i] = (samples[i * 2 + 1] << 24) + samples[i * 2] + (samples[i * 2] << 16) + (samples[i * 2] << 8);
            }

            return result;
         }
      }
   }

   final int[] decodePixels(ResourceCache3 cache, ModelLoader4 loader, double scale, int width, int height, boolean flag, boolean secondFlag, int unused) {
      try {
         byte[] data = this.resourceCache.readEntry(this.fileId, (byte)0);
         return data == null?null:this.decodeImage(data, width, height);
      } catch (IOException e) {
         return null;
      }
   }

   ImageDecoder(int fileId, ResourceCache3 resourceCache) {
      this.fileId = fileId;
      this.resourceCache = resourceCache;
   }
}
