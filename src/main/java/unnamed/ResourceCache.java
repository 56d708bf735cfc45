/*
 * Keeps the program's loaded images, binary resources and sprites in static maps, plus its text
 * table and an estimate of image memory. Callers queue file names with queueFile or queueFiles,
 * then call loadStep repeatedly, or loadAll once. Each step first unloads cached files that are no
 * longer queued, then loads one queued file that is not cached yet, and reports progress as a
 * percentage. Sprite objects registered with addEntry lose their image and data when the file they
 * came from is unloaded. Texts are read once by loadTexts and are wrapped lazily, one cached
 * WrappedText per index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class ResourceCache {
   /**
    * Offset added to every index passed to getGameText; it starts at 99.
    */
   public static int baseIndex;
   public static PurseScreen purse;
   public static TextRenderer font;
   public static TextRenderer systemFont;
   public static short[][] textTable;
   public static SoundPlayer soundBank;
   public static Sprite[] guiSprites;
   public static final Random random;
   public static long timestamp;
   public static long frameCounter;
   /**
    * Estimated image memory in bytes, counted as two bytes per pixel for each image decoded here
    * and reduced when a cached image or sprite is unloaded.
    */
   private static long usedBytes;
   /**
    * Highest value usedBytes has reached.
    */
   private static long peakBytes;
   /**
    * Maps each queued file name, case kept as queued, to its loaded Image, BinaryResource or
    * Sprite.
    */
   private static MultiTypeMap fileCache;
   /**
    * File names that should be cached after the next loadStep.
    */
   private static MultiTypeMap pendingFiles;
   /**
    * Sprites in use that are cleared when the file they share an image or data with is unloaded.
    */
   private static MultiTypeMap activeEntries;
   /**
    * WrappedText objects keyed by text index, shared by getText and getGameText.
    */
   private static MultiTypeMap textCache;
   public static RatingScreen rating;
   public static boolean roomFilesLoaded;
   public static long loadTime;
   /**
    * Byte lookup table for the chunk CRC; it is built on first use in loadPaletteImage and then
    * reused.
    */
   private static int[] crcTable;

   static {
      baseIndex = 99;
      purse = null;
      font = null;
      systemFont = null;
      textTable = null;
      soundBank = null;
      guiSprites = null;
      random = new Random(System.currentTimeMillis());
      frameCounter = 0L;
      usedBytes = 0L;
      peakBytes = 0L;
      fileCache = new MultiTypeMap(MultiTypeMap.OBJECT, MultiTypeMap.OBJECT, 50);
      pendingFiles = new MultiTypeMap(MultiTypeMap.SHORT, MultiTypeMap.OBJECT, 50);
      activeEntries = new MultiTypeMap(MultiTypeMap.SHORT, MultiTypeMap.OBJECT, 50);
      textCache = new MultiTypeMap(MultiTypeMap.SHORT, MultiTypeMap.OBJECT, 50);
      rating = null;
      roomFilesLoaded = true;
   }

   /**
    * Stores the sprite under the next free key so that unloadFile can find it later.
    */
   public static void addEntry(Sprite entry) {
      activeEntries.putObjectValue(activeEntries.getFreeKey(), entry);
   }

   public static void removeEntry(Sprite entry) {
      activeEntries.removeValue(entry);
   }

   /**
    * Empties the pending list by resetting its count, so a following loadStep compares the cache
    * against an empty list.
    */
   public static void clearPending() {
      pendingFiles.size = 0;
   }

   /**
    * Ignores a name that is already pending, so the list holds no duplicates.
    */
   public static void queueFile(String name) {
      if(!pendingFiles.containsValue(name)) {
         pendingFiles.putObjectValue(pendingFiles.getFreeKey(), name);
      }

   }

   public static void queueFiles(String[] files) {
      for(int i = 0; i < files.length; ++i) {
         if(!pendingFiles.containsValue(files[i])) {
            pendingFiles.putObjectValue(pendingFiles.getFreeKey(), files[i]);
         }
      }

   }

   /**
    * Decodes a .png into an Image or wraps a .bin in a BinaryResource, running a garbage
    * collection first to free memory before decoding.
    */
   private static Object loadResource(String name, boolean required) {
      Object resource = null;
      System.gc();
      if(name.toLowerCase().endsWith(".png")) {
         try {
            if(Config.useStreamToCreateImage) {
               InputStream in = Midlet.openResource(name);
               try {
                  Image image = Image.createImage(in);
                  resource = image;
                  trackImage(image);
               } finally {
                  in.close();
               }
            } else {
               Image image = Image.createImage("/res/" + name);
               resource = image;
               trackImage(image);
            }
         } catch (Exception e) {
            // When the file is optional, the error is swallowed and null is returned, which the
            // caller may then cache.
            if(required) {
               e.printStackTrace();
               throw new RuntimeException("Not loaded: " + name + "\n" + e);
            }
         }
      } else {
         // Only .png and .bin are handled here; any other extension throws.
         if(!name.toLowerCase().endsWith(".bin")) {
            throw new RuntimeException("Not implemented yet.");
         }

         resource = new BinaryResource(name);
      }

      return resource;
   }

   /**
    * Example: a 100 by 50 image adds 100*50<<1 = 10000 bytes.
    */
   public static void trackImage(Image image) {
      usedBytes += (long)(image.getWidth() * image.getHeight() << 1);
      if(peakBytes < usedBytes) {
         peakBytes = usedBytes;
      }

   }

   /**
    * Releases one cached file by name and detaches every registered sprite that still points at
    * its image or binary data.
    */
   private static void unloadFile(String name) {
      Object resource = fileCache.getObjectValueByKey(name);
      int i;
      Sprite entry;
      if(resource instanceof Image) {
         // Clears each registered sprite showing this image, releases its data and unregisters it.
         usedBytes -= (long)(((Image)resource).getWidth() * ((Image)resource).getHeight() << 1);

         for(i = 0; i < activeEntries.size; ++i) {
            entry = (Sprite)activeEntries.getObjectValues()[i];
            if(entry.image == resource) {
               entry.image = null;
               if(entry.data != null) {
                  entry.data.release();
                  entry.data = null;
               }

               activeEntries.removeValue(entry);
               // The index is stepped back after a removal so that the entry now in this slot is
               // also checked.
               --i;
               System.gc();
            }
         }
      } else if(resource instanceof Sprite) {
         // For a cached sprite, registered sprites match if they share either its image or its
         // data.
         usedBytes -= (long)(((Sprite)resource).image.getWidth() * ((Sprite)resource).image.getHeight() << 1);

         for(i = 0; i < activeEntries.size; ++i) {
            entry = (Sprite)activeEntries.getObjectValues()[i];
            if(entry.image == ((Sprite)resource).image || entry.data == ((Sprite)resource).data) {
               entry.image = null;
               if(entry.data != null) {
                  entry.data.release();
                  entry.data = null;
               }

               activeEntries.removeValue(entry);
               --i;
               System.gc();
            }
         }
      } else if(resource instanceof BinaryResource) {
         // Binary resources add nothing to usedBytes, so only the sprites using them are detached.
         for(i = 0; i < activeEntries.size; ++i) {
            entry = (Sprite)activeEntries.getObjectValues()[i];
            if(entry.data == resource) {
               entry.image = null;
               if(entry.data != null) {
                  entry.data.release();
                  entry.data = null;
               }

               activeEntries.removeValue(entry);
               --i;
               System.gc();
            }
         }
      } else if(resource != null) {
         throw new RuntimeException("Unknown class removeFile(" + name + "), " + resource);
      }

      // The key is removed only after all dependent sprites are detached.
      fileCache.removeObjectKey(name);
      fileCache.eraseTail();
      System.gc();
   }

   /**
    * Repeats loadStep until the reported percentage reaches at least 100, so every pending file is
    * loaded before it returns.
    */
   public static int loadAll(boolean required) {
      int ratio;
      do {
         ratio = loadStep(required);
      } while(ratio < 100);

      return ratio;
   }

   /**
    * Performs one incremental step: it queues companion images, evicts unwanted files, loads at
    * most one new file, and returns progress in percent.
    */
   public static int loadStep(boolean required) {
      int i;
      String name;
      // Each pending .bin gets its matching .png queued as well, for example "hero.bin" adds
      // "hero.png".
      for(i = 0; i < pendingFiles.size; ++i) {
         name = (String)pendingFiles.getObjectValues()[i];
         if(name.toLowerCase().endsWith(".bin")) {
            int binIndex = name.toLowerCase().indexOf(".bin");
            name = name.substring(0, binIndex) + ".png";
            if(!pendingFiles.containsValue(name)) {
               queueFile(name);
            }
         }
      }

      // Any cached name no longer pending is unloaded; the index is stepped back because
      // unloadFile removes that key.
      for(i = 0; i < fileCache.size; ++i) {
         name = (String)fileCache.getObjectKeys()[i];
         if(!pendingFiles.containsValue(name)) {
            unloadFile(name);
            --i;
         }
      }

      System.gc();

      // loads at most one pending file that is not cached yet
      for(i = 0; i < pendingFiles.size; ++i) {
         name = (String)pendingFiles.getObjectValues()[i];
         if(fileCache.indexOfKey(name) != -1) {
            continue;
         }

         // Example: "hero.bin/hero.png/red.act" splits into binary "hero.bin", image "hero.png"
         // and palette "red.act". The parts are lowercased, while the cache key keeps the original
         // name.
         if(name.toLowerCase().endsWith(".act")) {
            try {
               String lowerName = name.toLowerCase();
               int firstSlash = lowerName.indexOf("/");
               int secondSlash = lowerName.indexOf("/", firstSlash + 1);
               String binName = lowerName.substring(0, firstSlash);
               String imageName = lowerName.substring(firstSlash + 1, secondSlash);
               String paletteName = lowerName.substring(secondSlash + 1, lowerName.length());
               // The binary and image are loaded fresh for this sprite and are not cached under
               // their own names.
               BinaryResource binary = (BinaryResource)loadResource(binName, required);
               Image image = loadPaletteImage(imageName, paletteName);
               fileCache.putObjectEntry(name, new Sprite(binary, image, name));
            } catch (Exception e) {
               e.printStackTrace();
               throw new RuntimeException("Not cached: " + name + "\n" + e);
            }

            System.gc();
         } else if(name.toLowerCase().indexOf("/") != -1) {
            try {
               String lowerName = name.toLowerCase();
               int slash = lowerName.indexOf("/");
               String binName = lowerName.substring(0, slash);
               String imageName = lowerName.substring(slash + 1, lowerName.length());
               BinaryResource binary = (BinaryResource)loadResource(binName, required);
               Image image = (Image)loadResource(imageName, required);
               fileCache.putObjectEntry(name, new Sprite(binary, image, name));
            } catch (Exception e) {
               e.printStackTrace();
               throw new RuntimeException("Not cached: " + name + "\n" + e);
            }

            System.gc();
         } else if(name.toLowerCase().endsWith(".png")) {
            try {
               fileCache.putObjectEntry(name, (Image)loadResource(name, required));
            } catch (Exception e) {
               e.printStackTrace();
               throw new RuntimeException("Not cached: " + name + "\n" + e);
            }

            System.gc();
         } else {
            // A name without a slash must end in .png or .bin; any other name throws.
            if(!name.toLowerCase().endsWith(".bin")) {
               throw new RuntimeException("Not implemented yet. Name = " + name);
            }

            try {
               fileCache.putObjectEntry(name, (BinaryResource)loadResource(name, required));
            } catch (Exception e) {
               e.printStackTrace();
               throw new RuntimeException("Not cached: " + name + "\n" + e);
            }

            System.gc();
         }

         break;
      }

      // Progress comes from the position of the file just loaded. With 4 pending, loading the one
      // at i=1 gives (1+1)*100/4 = 50. If nothing was left to load, i equals the size and the
      // result exceeds 100, for example 125, which also ends loadAll.
      return pendingFiles.size == 0?100:(i + 1) * 100 / pendingFiles.size;
   }

   /**
    * Looks up by the exact name used when queuing, with case preserved.
    */
   public static Object getCached(String name) {
      if(fileCache == null) {
         throw new RuntimeException("Cache.NA: " + name);
      } else {
         return fileCache.getObjectValueByKey(name);
      }
   }

   /**
    * Frees the sound bank and resets both fonts, skipping any that were never set.
    */
   public static void releaseAll() {
      if(soundBank != null) {
         soundBank.release();
      }

      if(font != null) {
         font.reset();
      }

      if(systemFont != null) {
         systemFont.reset();
      }
   }

   /**
    * Decodes an image from raw bytes and counts it in usedBytes; a failure is rethrown with the
    * byte count.
    */
   public static Image loadImageBytes(byte[] data) {
      try {
         System.gc();
         Image image = Image.createImage(data, 0, data.length);
         trackImage(image);
         return image;
      } catch (Exception e) {
         throw new RuntimeException("Not created: " + data.length + " bytes");
      }
   }

   /**
    * Reads "texts_<language>.bin": one byte of font id, a short entry count, then for each entry a
    * short length followed by that many shorts, all big-endian as DataInputStream reads them.
    */
   public static void loadTexts() throws IOException {
      DataInputStream s = new DataInputStream(Midlet.openResource("texts_" + Config.localizations[Config.languageIndex] + ".bin"));
      TextRenderer.fontId = s.readByte();
      textTable = new short[s.readShort()][];

      for(int i = 0; i < textTable.length; ++i) {
         short length = s.readShort();
         textTable[i] = new short[length];

         for(int j = 0; j < length; ++j) {
            textTable[i][j] = s.readShort();
         }
      }

      s.close();
   }

   /**
    * Creates the WrappedText with the current font on the first request and returns the same
    * object on later requests.
    */
   public static WrappedText getText(int index) {
      WrappedText text;
      if(textCache.containsKey(index)) {
         text = (WrappedText)textCache.getObjectValue(index);
      } else {
         text = new WrappedText(index, font);
         textCache.putObjectValue(index, text);
      }

      return text;
   }

   /**
    * Uses key baseIndex + index, so with the default 99, getGameText(1) and getText(100) return
    * the same object.
    */
   public static WrappedText getGameText(int index) {
      WrappedText text;
      if(textCache.containsKey(baseIndex + index)) {
         text = (WrappedText)textCache.getObjectValue(baseIndex + index);
      } else {
         text = new WrappedText(baseIndex + index, font);
         textCache.putObjectValue(baseIndex + index, text);
      }

      return text;
   }

   // Replaces the colours of the image's PLTE chunk with the palette file and recomputes the chunk CRC
   private static Image loadPaletteImage(String imageName, String paletteName) {
      InputStream is = null;
      int imageLength = 0;
      int paletteLength = 0;

      try {
         is = Midlet.openResource(imageName);
         // The buffer is sized from available() and filled byte by byte; imageLength counts the
         // bytes actually stored.
         byte[] imageData = new byte[is.available()];

         for(int i = 0; i < imageData.length; ++i) {
            imageData[imageLength++] = (byte)is.read();
         }

         is.close();
         is = Midlet.openResource(paletteName);
         byte[] paletteData = new byte[is.available()];

         for(int i = 0; i < paletteData.length; ++i) {
            paletteData[paletteLength++] = (byte)is.read();
         }

         is.close();
         // "PLTE" chunk type
         byte[] plteTag = new byte[]{'P', 'L', 'T', 'E'};
         // Zero marks "not found", which works because a PNG never starts with the tag at offset
         // 0.
         int chunkPos = 0;
         int len = 0;

         int j;
         for(j = 0; j < imageLength - 4; ++j) {
            chunkPos = j;

            for(int k = 0; k < 4; ++k) {
               if(imageData[j + k] != plteTag[k]) {
                  chunkPos = 0;
               }
            }

            if(chunkPos != 0) {
               // The chunk length is taken from the two low bytes before the tag, big-endian.
               // Example: bytes 0 and 48 give len 48, that is, 16 RGB colours.
               len = (imageData[chunkPos - 1] & 255) + ((imageData[chunkPos - 2] & 255) << 8);
               break;
            }
         }

         if(chunkPos > 0) {
            int dataStart = chunkPos + 4;

            int pos;
            // Copies len bytes from the start of the palette file over the chunk data, three bytes
            // at a time.
            for(pos = dataStart; pos < dataStart + len; pos += 3) {
               imageData[pos] = paletteData[pos - dataStart];
               imageData[pos + 1] = paletteData[pos - dataStart + 1];
               imageData[pos + 2] = paletteData[pos - dataStart + 2];
            }

            pos = dataStart + len;
            // The CRC covers the four tag bytes plus len data bytes, starting at the tag, for
            // example 52 bytes when len is 48.
            int remaining = len + 4;
            int startIndex = dataStart - 4;
            if(crcTable == null) {
               crcTable = new int[256];

               for(int c = 0; c < 256; ++c) {
                  int crc = c;
                  int k = 8;

                  while(true) {
                     --k;
                     if(k < 0) {
                        break;
                     }

                     if((crc & 1) != 0) {
                        crc = -306674912 ^ crc >>> 1;
                     } else {
                        crc >>>= 1;
                     }
                  }

                  crcTable[c] = crc;
               }
            }

            // The running CRC starts as all ones; after the last byte it is inverted and written
            // big-endian into the four bytes that follow the chunk data.
            int crc = -1;

            while(true) {
               --remaining;
               if(remaining < 0) {
                  long crcValue = (long)(~crc) & 4294967295L;
                  imageData[pos++] = (byte)((int)(crcValue >>> 24 & 255L));
                  imageData[pos++] = (byte)((int)(crcValue >>> 16 & 255L));
                  imageData[pos++] = (byte)((int)(crcValue >>> 8 & 255L));
                  imageData[pos] = (byte)((int)(crcValue & 255L));
                  break;
               }

               int dataByte = imageData[startIndex++];
               crc = crcTable[(crc ^ dataByte) & 255] ^ crc >>> 8;
            }
         }

         // If no palette chunk was found, the image is decoded unchanged.
         Image image = Image.createImage(imageData, 0, imageLength);
         trackImage(image);
         System.gc();
         return image;
      } catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException("loadImage error: " + imageName + " pallete " + paletteName + " " + e.getMessage());
      } finally {
         if(is != null) {
            try {
               is.close();
            } catch (Exception ignored) {
            }
         }

      }
   }
}
