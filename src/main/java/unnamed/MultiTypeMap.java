/*
 * Stores key-value pairs in two parallel arrays whose element type (byte, short, int or Object) is
 * picked for each side by a type id at construction. Each operation casts keys or values back to
 * the array type named by keyType or valueType, scans the first size slots linearly, and throws a
 * RuntimeException when the call doesn't fit those types. Puts grow both arrays together and
 * append at slot size; removals shift later pairs left, keeping pairs packed in insertion order at
 * matching indices. getFreeKey sorts a copy of the numeric keys to pick an unused one, and two
 * static helpers draw a sprite-based scroll bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MultiTypeMap {

  // storage type ids for keys and values
  static final byte BYTE = 1;
  static final byte SHORT = 2;
  static final byte INT = 3;
  /**
   * Keys of this kind go through indexOfKey, putObjectEntry, getObjectValueByKey and
   * removeObjectKey, because the int-key lookup throws for them once the map holds an entry.
   */
  static final byte OBJECT = 5;

  // ##########################################################################
  // keyType
  // 1 byte
  // 2 short
  // 3 int
  // 5 Object
  private byte keyType = BYTE;

  // value type
  // 1 byte
  // 2 short
  // 3 int
  // 5 Object
  private byte valueType = BYTE;

  // capacity
  // current size of map array
  private int capacity;

  // size
  // current size of map
  public int size;

  // keys store structure
  public Object keys;

  // values store structure
  private Object values;

  // create map with specified capacity
  public MultiTypeMap(byte keyType, byte valueType, int capacity) {
    // Both arrays get the same length and grow keeps them equal, so slot i of keys pairs with slot
    // i of values. A capacity of 0 is accepted because grow then adds one slot; a negative one
    // fails in the array allocation. An unknown key id throws before the value array is made.
    this.keyType = keyType;
    this.valueType = valueType;
    this.capacity = capacity;
    this.size = 0;


    // create keys destination object
    if (keyType == BYTE) {
      this.keys = new byte[capacity];
    } else if (keyType == SHORT) {
      this.keys = new short[capacity];
    } else if (keyType == INT) {
      this.keys = new int[capacity];
    } else if (keyType == OBJECT) {
      this.keys = new Object[capacity];
    } else {
      throw new RuntimeException("MapMultiType: key type error.");
    }


    if (valueType == BYTE) {
      this.values = new byte[capacity];
    } else if (valueType == SHORT) {
      this.values = new short[capacity];
    } else if (valueType == INT) {
      this.values = new int[capacity];
    } else if (valueType == OBJECT) {
      this.values = new Object[capacity];
    } else {
      throw new RuntimeException("MapMultiType: value type error.");
    }

  }

  // return object keys store structure
  public final Object[] getObjectKeys() {
    // Returns the backing array itself, of length capacity, of which only the first size slots are
    // live; the cast throws ClassCastException unless keyType is OBJECT.
    return (Object[]) keys;
  }

  // return short value store structure
  public final short[] getShortValues() {
    // Same contract as getObjectKeys, for a map built with SHORT values.
    return (short[]) values;
  }

  // return object values store structure
  public final Object[] getObjectValues() {
    // Same contract for OBJECT values; slots past size hold null after a removal or eraseTail, or
    // stale values after clear.
    return (Object[]) values;
  }

  // get index by int key
  private int findKeyIndex(int key) {

    // Compares each stored key widened to int, so a key narrowed on insert doesn't match its
    // original: putIntValue(300, v) on a byte-key map stores 44, and a later lookup of 300 returns
    // -1. The type check sits inside the loop, so an empty map returns -1 for any key type, and an
    // OBJECT-key map throws only once it holds an entry.
    int res = -1;
    for (int i = 0; i < size; i++) {
      if (keyType == BYTE) {
        if (((byte[]) keys)[i] == key) {
          return i;
        }
      } else if (keyType == SHORT) {
        if (((short[]) keys)[i] == key) {
          return i;
        }
      } else if (keyType == INT) {
        if (((int[]) keys)[i] == key) {
          return i;
        }
      }else{
        throw new RuntimeException("getKeyIndex(int): key type error.");
      }

    }

    return res;
  }

  // get index by object key  
  public final int indexOfKey(Object key) {
    int i;
    int res = -1;
    for (i = 0; i < size; ++i) {
      if (keyType == OBJECT) {
        // equals is called on the stored key with the argument as parameter, so matching follows
        // the stored keys' equals, and a null stored key within size makes the call throw
        // NullPointerException.
        if (((Object[]) keys)[i].equals(key)) {
          res = i;
          break;
        }
      } else {
        throw new RuntimeException("getKeyIndex(Object): key type error.");
      }
    }
    return res;
  }

  // check if map contains key
  public final boolean containsKey(int key) {
    // Works for BYTE, SHORT and INT keys; for OBJECT keys findKeyIndex throws as soon as the map
    // is non-empty.
    int index = findKeyIndex(key);
    if (index != -1) {
      return true;
    }
    return false;
  }

  // check if map contains value
  public final boolean containsValue(Object value) {
    int i;
    int res = -1;
    // Same scan as indexOfKey but over values: an empty map returns false whatever the value type,
    // and a non-empty one throws unless values are OBJECT.
    for (i = 0; i < size; ++i) {
      if (valueType == OBJECT) {
        if (((Object[]) values)[i].equals(value)) {
          res = i;
          break;
        }
      } else {
        throw new RuntimeException("getValueIndex(Object): key type error.");
      }
    }
    if (res != -1) {
      return true;
    }
    return false;
  }

  // resize map arrays capacity
  private void grow() {

    // The new length is capacity plus half of it, with at least one more slot: 10 becomes 15, 1
    // becomes 2 (growth 0 raised to 1), and 0 becomes 1. Only the first size entries are copied,
    // so null arrays from the no-arg constructor are never read while size is 0. Fresh slots past
    // size hold 0 or null rather than the -1 that eraseTail writes.
    int growth = capacity >> 1;

    if (growth <= 0) {
      growth = 1;
    }

    if (keyType == BYTE) {
      byte val[] = new byte[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((byte[]) keys)[i];
      }
      keys = val;
    } else if (keyType == SHORT) {
      short val[] = new short[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((short[]) keys)[i];
      }
      keys = val;
    } else if (keyType == INT) {
      int val[] = new int[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((int[]) keys)[i];
      }
      keys = val;
    } else if (keyType == OBJECT) {
      Object[] val = new Object[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((Object[]) keys)[i];
      }
      keys = val;
    }else{
      throw new RuntimeException("incSize: key type error.");
    }
    
    if (valueType == BYTE) {
      byte val[] = new byte[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((byte[]) values)[i];
      }
      values = val;
    } else if (valueType == SHORT) {
      short val[] = new short[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((short[]) values)[i];
      }
      values = val;
    } else if (valueType == INT) {
      int val[] = new int[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((int[]) values)[i];
      }
      values = val;
    } else if (valueType == OBJECT) {
      Object val[] = new Object[capacity + growth];
      for (int i = 0; i < size; ++i) {
        val[i] = ((Object[]) values)[i];
      }
      values = val;
    }else{
      throw new RuntimeException("incSize: value type error.");
    }

    // capacity is raised only after both arrays are replaced, keeping it equal to their new
    // length.
    capacity += growth;

  }

  // reset map size (storage arrays are kept)
  public final void clear() {
    // Only the count is reset; Object slots keep their references until they are overwritten or
    // blanked by eraseTail.
    size = 0;
  }

  // put int key, int value into map
  public final MultiTypeMap putIntValue(int key, int value) {
    // An existing key has its value replaced in place; a new key is appended at slot size. Both
    // key and value are narrowed to the storage type, so value 200 in a byte-value map is stored
    // as -56. Returns this so puts can be chained.
    int index = findKeyIndex(key);
    if (index != -1) {
      if (valueType == BYTE) {
        ((byte[]) values)[index] = (byte) value;
      } else if (valueType == SHORT) {
        ((short[]) values)[index] = (short) value;
      } else if (valueType == INT) {
        ((int[]) values)[index] = value;
      } else{
        throw new RuntimeException("put: value type error.");
      }
    } else {

      // Makes sure slot size exists in both arrays before either is written.
      if (size >= capacity) {
        grow();
      }
      // PUT KEY
      if (keyType == BYTE) {
        ((byte[]) keys)[size] = (byte) key;
      } else if (keyType == SHORT) {
        ((short[]) keys)[size] = (short) key;
      } else if (keyType == INT) {
        ((int[]) keys)[size] = key;
      } else{
        throw new RuntimeException("put: key type error.");
      }

      // PUT VAL
      if (valueType == BYTE) {
        ((byte[]) values)[size] = (byte) value;
      } else if (valueType == SHORT) {
        ((short[]) values)[size] = (short) value;
      } else if (valueType == INT) {
        ((int[]) values)[size] = value;
      }else{
        throw new RuntimeException("put: value type error.");
      }

      // The count rises only after both writes succeed, so a value-type error leaves the appended
      // key outside the live range.
      size++;
    }
    return this;
  }

  // put int key, object value into map
  public final MultiTypeMap putObjectValue(int key, Object value) {

    // Nulls are refused, so for maps with numeric keys a null from getObjectValue can only mean
    // the key is absent.
    if (value == null) {
      throw new RuntimeException(": value is null.");
    }

    int index = findKeyIndex(key);

    if (index != -1) {
      if (valueType == OBJECT) {
        ((Object[]) values)[index] = value;
      } else {
        throw new RuntimeException("put: value type error.");
      }
    } else {
      if (size >= capacity) {
        grow();
      }

      // PUT KEY
      if (keyType == BYTE) {
        ((byte[]) keys)[size] = (byte) key;
      } else if (keyType == SHORT) {
        ((short[]) keys)[size] = (short) key;
      } else if (keyType == INT) {
        ((int[]) keys)[size] = key;
      } else {
        throw new RuntimeException("put: key type error.");
      }

      // PUT VAL
      if (valueType == OBJECT) {
        ((Object[]) values)[size] = value;
      } else {
        throw new RuntimeException("put: value type error.");
      }

      size++;
    }
    return this;
  }

  // put object key, object value into map
  public final MultiTypeMap putObjectEntry(Object key, Object value) {

    // Keys are matched by equals, so an equal but distinct key object replaces the value and the
    // first key object is kept. Unlike putObjectValue, a null value is stored as is. For
    // non-OBJECT key maps, indexOfKey throws once the map holds an entry.
    int index = indexOfKey(key);
    if (index != -1) {
      if (valueType == OBJECT) {
        ((Object[]) values)[index] = value;
      } else {
        throw new RuntimeException("put: value type error.");
      }
    } else {


      if (size >= capacity) {
        grow();
      }

      // PUT KEY
      if (keyType == OBJECT) {
        ((Object[]) keys)[size] = key;
      } else {
        throw new RuntimeException("put: key type error.");
      }

      // PUT VAL
      if (valueType == OBJECT) {
        ((Object[]) values)[size] = value;
      } else {
        throw new RuntimeException("put: value type error.");
      }

      size++;
    }
    return this;
  }

  // get object value by key
  public final Object getObjectValue(int key) {

    // Returns null for a missing key; a value-type mismatch throws only when the key is found.
    Object res = null;
    int index = findKeyIndex(key);
    if (index != -1) {
      if (valueType == OBJECT) {
        res = ((Object[]) values)[index];
      } else {
        throw new RuntimeException("getValueObject: value type error.");
      }
    }
    return res;
  }

  // get object value by object key
  public final Object getObjectValueByKey(Object key) {
    // Because putObjectEntry accepts null values, a null result here means either a missing key or
    // a stored null.
    Object res = null;
    int index = indexOfKey(key);
    if (index != -1) {
      if (valueType == OBJECT) {
        res = ((Object[]) values)[index];
      } else {
        throw new RuntimeException("getValueObject: value type error.");
      }
    }
    return res;
  }

  // get short value by key
  public final short getShortValue(int key) {
    // -1 doubles as the missing-key result, so a stored -1 can't be told apart from an absent key
    // without containsKey.
    short res = -1;
    int index = findKeyIndex(key);
    if (index != -1) {
      if (valueType == SHORT) {
        res = ((short[]) values)[index];
      } else {
        throw new RuntimeException("getValueShort: value type error.");
      }
    }
    return res;
  }

  // get byte value by key
  public final byte getByteValue(int key) {
    // Same -1 convention as getShortValue, for BYTE values.
    byte res = -1;
    int index = findKeyIndex(key);
    if (index != -1) {
      if (valueType == BYTE) {
        res = ((byte[]) values)[index];
      } else {
        throw new RuntimeException("getValueByte: value type error.");
      }
    }
    return res;
  }

  // get a free key
  public final int getFreeKey() {

    // Walks a sorted copy upward from the smallest key plus one and stops at the first gap: keys
    // {4, 1, 2} sort to {1, 2, 4}; res starts at 2, matches sorted[1] and rises to 3, then 3
    // differs from sorted[2] and is returned. An empty map yields 0, and values at or below the
    // smallest key are never returned. OBJECT keys throw.
    boolean loop = true;
    int p, res;

    // get free id in map
    if (keyType == BYTE) {
      byte[] sorted = getSortedKeysByte();
      // res is an int, so for byte keys it can pass 127, and putIntValue would narrow such a key
      // to a negative byte.
      res = sorted.length == 0 ? 0 : sorted[0] + 1;
      p = 0;
      while ((p < sorted.length) && loop) {
        // The p != last test keeps sorted[p + 1] inside the array; at the last element the else
        // branch runs, increments res once more and ends the loop.
        if (p != (sorted.length - 1) && (res != sorted[p + 1])) {
          loop = false;
        } else {
          res++;
          p++;
        }
      }


    } else if (keyType == SHORT) {
      short[] sorted = getSortedShortKeys();
      res = sorted.length == 0 ? 0 : sorted[0] + 1;
      p = 0;
      while ((p < sorted.length) && loop) {
        if (p != (sorted.length - 1) && (res != sorted[p + 1])) {
          loop = false;
        } else {
          res++;
          p++;
        }
      }

    } else if (keyType == INT) {
      // Same walk for int keys; here sorted[0] + 1 wraps to Integer.MIN_VALUE when the smallest
      // key is Integer.MAX_VALUE.
      int[] sorted = getSortedIntKeys();
      res = sorted.length == 0 ? 0 : sorted[0] + 1;
      p = 0;
      while ((p < sorted.length) && loop) {
        if (p != (sorted.length - 1) && (res != sorted[p + 1])) {
          loop = false;
        } else {
          res++;
          p++;
        }
      }

    }else{
      throw new RuntimeException("getFreeKey: key type error.");
    }

    return res;
  }

  // get sorted short keys
  private short[] getSortedShortKeys() {
    if (keyType != SHORT) {
      throw new RuntimeException("getSortedKeysShort: key type error.");
    }
    // Sorts a copy of the live keys rather than keys itself, because reordering keys in place
    // would break their pairing with values. For an empty map the sort gets hi = -1 and does
    // nothing.
    short[] result = new short[size];
    for (int i = 0; i < size; ++i) {
      result[i] = ((short[]) keys)[i];
    }
    sortShorts(result, 0, result.length - 1);


    return result;
  }

  // get sorted byte keys
  private byte[] getSortedKeysByte() {
    // Same copy-then-sort as getSortedShortKeys, for byte keys.
    if (keyType != BYTE) {
      throw new RuntimeException("getSortedKeysByte: key type error.");
    }
    byte[] result = new byte[size];
    for (int i = 0; i < size; ++i) {
      result[i] = ((byte[]) keys)[i];
    }
    sortBytes(result, 0, result.length - 1);


    return result;
  }

  // get sorted int keys
  private int[] getSortedIntKeys() {
    // Same copy-then-sort, for int keys.
    if (keyType != INT) {
      throw new RuntimeException("getSortedKeysInt: key type error.");
    }
    int[] result = new int[size];
    for (int i = 0; i < size; ++i) {
      result[i] = ((int[]) keys)[i];
    }
    sortInts(result, 0, result.length - 1);


    return result;
  }

  // get byte key by value
  private byte getKeyByteByValue(Object value) {
    // Matches values by identity (==), not equals, and calls getObjectValue for each stored key,
    // which repeats a linear key scan at every step. Returns the matching key itself, not its
    // index.
    int i, res = -1;
    for (i = 0; i < size; ++i) {
      if (keyType == BYTE) {
        if (valueType == OBJECT) {
          if (value == getObjectValue(((byte[]) keys)[i])) {
            res = i;
            break;
          }
        } else {
          throw new RuntimeException("getKeyByteByValue: value type error.");
        }
      } else {
        throw new RuntimeException("getKeyByteByValue: key type error.");
      }
    }

    if (keyType == BYTE) {
      // When nothing matches, -1 is returned, which removeValue hands to removeKey as an ordinary
      // key.
      return res == -1 ? -1 : ((byte[]) keys)[res];
    } else {
      throw new RuntimeException("getKeyByteByValue: key type error.");
    }
  }

  // get short key by value
  private short getKeyShortByValue(Object value) {
    // Same identity search as getKeyByteByValue, over short keys.
    int i, res = -1;
    for (i = 0; i < size; ++i) {
      if (keyType == SHORT) {
        if (valueType == OBJECT) {
          if (value == getObjectValue(((short[]) keys)[i])) {
            res = i;
            break;
          }
        } else {
          throw new RuntimeException("getKeyShortByValue: value type error.");
        }
      } else {
        throw new RuntimeException("getKeyShortByValue: key type error.");
      }
    }

    if (keyType == SHORT) {
      return res == -1 ? -1 : ((short[]) keys)[res];
    } else {
      throw new RuntimeException("getKeyShortByValue: key type error.");
    }
  }

  // get int key by value
  private int getKeyIntByValue(Object value) {
    // Same identity search, over int keys.
    int i, res = -1;
    for (i = 0; i < size; ++i) {
      if (keyType == INT) {
        if (valueType == OBJECT) {
          if (value == getObjectValue(((int[]) keys)[i])) {
            res = i;
            break;
          }
        } else {
          throw new RuntimeException("getKeyIntByValue: value type error.");
        }
      } else {
        throw new RuntimeException("getKeyIntByValue: key type error.");
      }
    }
    if (keyType == INT) {
      return res == -1 ? -1 : ((int[]) keys)[res];
    } else {
      throw new RuntimeException("getKeyIntByValue: key type error.");
    }
  }

  // remove key in map
  public final void removeKey(int key) {
    // Removes a pair by shifting every later pair one slot left, which preserves insertion order:
    // keys {4, 9, 2} with 9 removed become {4, 2} with size 2. A missing key changes nothing.
    int i = 0, index = findKeyIndex(key);
    if (index != -1) {
      // Skipped when the removed pair is the last one, since nothing follows it.
      if (index + 1 < size) {
        for (i = index + 1; i < size; ++i) {
          if (keyType == BYTE) {
            ((byte[]) keys)[i - 1] = ((byte[]) keys)[i];
          } else if (keyType == SHORT) {
            ((short[]) keys)[i - 1] = ((short[]) keys)[i];
          } else if (keyType == INT) {
            ((int[]) keys)[i - 1] = ((int[]) keys)[i];
          } else {
            throw new RuntimeException("removeKey: key type error.");
          }

          if (valueType == BYTE) {
            ((byte[]) values)[i - 1] = ((byte[]) values)[i];
          } else if (valueType == SHORT) {
            ((short[]) values)[i - 1] = ((short[]) values)[i];
          } else if (valueType == INT) {
            ((int[]) values)[i - 1] = ((int[]) values)[i];
          } else if (valueType == OBJECT) {
            ((Object[]) values)[i - 1] = ((Object[]) values)[i];
          } else {
            throw new RuntimeException("removeKey: value type error.");
          }
        }
      }

      // After the count drops, the freed slot is filled with -1, or with null for Object storage,
      // so that slot no longer holds the reference that was moved down.
      size--;

      if (keyType == BYTE) {
        ((byte[]) keys)[size] = -1;
      } else if (keyType == SHORT) {
        ((short[]) keys)[size] = -1;
      } else if (keyType == INT) {
        ((int[]) keys)[size] = -1;
      } else {
        throw new RuntimeException("removeKey: key type error.");
      }

      if (valueType == BYTE) {
        ((byte[]) values)[size] = -1;
      } else if (valueType == SHORT) {
        ((short[]) values)[size] = -1;
      } else if (valueType == INT) {
        ((int[]) values)[size] = -1;
      } else if (valueType == OBJECT) {
        ((Object[]) values)[size] = null;
      } else {
        throw new RuntimeException("removeKey: value type error.");
      }

    }
  }

  // remove key in map
  public final void removeObjectKey(Object key) {
    // Same shift-and-blank as removeKey, with the key found by equals through indexOfKey, so it
    // needs OBJECT keys once the map is non-empty.
    int i = 0, index = indexOfKey(key);
    if (index != -1) {
      if (index + 1 < size) {
        for (i = index + 1; i < size; ++i) {
          if (keyType == OBJECT) {
            ((Object[]) keys)[i - 1] = ((Object[]) keys)[i];
          } else {
            throw new RuntimeException("removeKey: key type error.");
          }

          if (valueType == BYTE) {
            ((byte[]) values)[i - 1] = ((byte[]) values)[i];
          } else if (valueType == SHORT) {
            ((short[]) values)[i - 1] = ((short[]) values)[i];
          } else if (valueType == INT) {
            ((int[]) values)[i - 1] = ((int[]) values)[i];
          } else if (valueType == OBJECT) {
            ((Object[]) values)[i - 1] = ((Object[]) values)[i];
          } else {
            throw new RuntimeException("removeKey: value type error.");
          }
        }
      }

      size--;

      if (keyType == OBJECT) {
        ((Object[]) keys)[size] = null;
      } else {
        throw new RuntimeException("removeKey: key type error.");
      }

      if (valueType == BYTE) {
        ((byte[]) values)[size] = -1;
      } else if (valueType == SHORT) {
        ((short[]) values)[size] = -1;
      } else if (valueType == INT) {
        ((int[]) values)[size] = -1;
      } else if (valueType == OBJECT) {
        ((Object[]) values)[size] = null;
      } else {
        throw new RuntimeException("removeKey: value type error.");
      }
    }
  }

  // remove key in value
  public final void removeValue(Object value) {

    // Resolves the value to its key by identity and removes that key; each value-to-key helper
    // also requires OBJECT values, and OBJECT keys throw here.
    if (keyType == BYTE) {
      removeKey(getKeyByteByValue(value));
    } else if (keyType == SHORT) {
      removeKey(getKeyShortByValue(value));
    } else if (keyType == INT) {
      removeKey(getKeyIntByValue(value));
    } else if (keyType == OBJECT) {
      throw new RuntimeException("removeValue: key type not implemented yet.");

    } else {
      throw new RuntimeException("removeValue: key type error.");
    }

  }

  // erase free memory in buffers
  public final void eraseTail() {
    // Blanks every unused slot from size to capacity - 1 with -1 or null, dropping references left
    // behind by clear, then asks the runtime to collect garbage; System.gc is only a request.
    for (int i = size; i < capacity; ++i) {
      if (keyType == BYTE) {
        ((byte[]) keys)[i] = -1;
      } else if (keyType == SHORT) {
        ((short[]) keys)[i] = -1;
      } else if (keyType == INT) {
        ((int[]) keys)[i] = -1;
      } else if (keyType == OBJECT) {
        ((Object[]) keys)[i] = null;
      } else {
        throw new RuntimeException("eraseTail: key type error.");
      }

      if (valueType == BYTE) {
        ((byte[]) values)[i] = -1;
      } else if (valueType == SHORT) {
        ((short[]) values)[i] = -1;
      } else if (valueType == INT) {
        ((int[]) values)[i] = -1;
      } else if (valueType == OBJECT) {
        ((Object[]) values)[i] = null;
      } else {
        throw new RuntimeException("eraseTail: value type error.");
      }


    }
    System.gc();
  }

  // sort utilities (quicksort with the first element as pivot,
  // recursing on the left part and looping on the right part)
  private static void sortBytes(byte[] a, int lo, int hi) {
    // Quicksort with a[lo] as pivot: right steps down past elements above the pivot, left steps up
    // over elements not above it, and a stuck pair is swapped, so when they meet a[right] is at
    // most the pivot. Swapping the pivot into right puts smaller-or-equal values before it and
    // larger ones after. For {3, 1, 4}, right stops at index 1, left moves up to it, and the swap
    // gives {1, 3, 4}.
    while (lo < hi) {
      byte pivot = a[lo];
      int left = lo;
      int right = hi;
      while (left < right) {
        if (a[right] > pivot) {
          right--;
        } else if (a[left] <= pivot) {
          left++;
        } else {
          swapBytes(a, left, right);
        }
      }
      swapBytes(a, lo, right);
      // Recurses only on the left part and continues the outer loop on the right part, so the
      // right side adds no stack depth.
      sortBytes(a, lo, right - 1);
      lo = right + 1;
    }
  }

  private static void swapBytes(byte[] a, int i, int j) {
    byte T;
    T = a[i];
    a[i] = a[j];
    a[j] = T;
  }

  /**
   * Same partition scheme as sortBytes, for int arrays.
   */
  private static void sortInts(int[] a, int lo, int hi) {
    while (lo < hi) {
      int pivot = a[lo];
      int left = lo;
      int right = hi;
      while (left < right) {
        if (a[right] > pivot) {
          right--;
        } else if (a[left] <= pivot) {
          left++;
        } else {
          swapInts(a, left, right);
        }
      }
      swapInts(a, lo, right);
      sortInts(a, lo, right - 1);
      lo = right + 1;
    }
  }

  private static void swapInts(int[] a, int i, int j) {
    int T;
    T = a[i];
    a[i] = a[j];
    a[j] = T;
  }

  /**
   * Same partition scheme as sortBytes, for short arrays.
   */
  private static void sortShorts(short[] a, int lo, int hi) {
    while (lo < hi) {
      short pivot = a[lo];
      int left = lo;
      int right = hi;
      while (left < right) {
        if (a[right] > pivot) {
          right--;
        } else if (a[left] <= pivot) {
          left++;
        } else {
          swapShorts(a, left, right);
        }
      }
      swapShorts(a, lo, right);
      sortShorts(a, lo, right - 1);
      lo = right + 1;
    }
  }

  private static void swapShorts(short[] a, int i, int j) {
    short T;
    T = a[i];
    a[i] = a[j];
    a[j] = T;
  }

  /**
   * With no arguments both arrays stay null, capacity is 0 and both type ids are BYTE; the first
   * putIntValue still works, because grow copies nothing and allocates one-slot byte arrays.
   */
  public MultiTypeMap() {
  }

  // static helpers
  // ##########################################################################

  public static int getScrollBarWidth(int styleId) {
    // Width of frame 33 of the sprite at index styleId in ResourceCache.guiSprites; drawScrollBar
    // uses it to centre its track.
    return ResourceCache.guiSprites[styleId].getFrameWidth(33);
  }

  // draw a vertical scroll bar: a 2 pixel track and a thumb built from
  // frame 33 (top), repeated frame 34 (middle) and frame 35 (bottom)
  public static void drawScrollBar(Graphics graphics, int x, int y, int contentHeight, int viewHeight, int scrollPercent, byte styleId) {
    int width = getScrollBarWidth(styleId);
    int topHeight = ResourceCache.guiSprites[styleId].getFrameHeight(33);
    int middleHeight = ResourceCache.guiSprites[styleId].getFrameHeight(34);
    int bottomHeight = ResourceCache.guiSprites[styleId].getFrameHeight(35);
    // The sprite at styleId is shared state: transform and offsetX are set once, frame and offsetY
    // before each draw, and afterwards they stay at frame 35 and the bottom piece's position.
    ResourceCache.guiSprites[styleId].transform = 0;
    ResourceCache.guiSprites[styleId].offsetX = x;
    graphics.setColor(GameResources.scrollTrackColors[styleId]);
    // The track is 2 pixels wide, starts one pixel left of the sprite's horizontal centre, and
    // spans the whole viewHeight.
    graphics.fillRect(ResourceCache.guiSprites[styleId].offsetX + (width >> 1) - 1, y, 2, viewHeight);
    // thumb length proportional to the visible part, at least its three pieces
    int thumbHeight = viewHeight * (viewHeight * 100 / contentHeight) / 100;
    // thumbHeight above is viewHeight scaled by the visible percentage, truncated: viewHeight 100
    // over contentHeight 400 is 25 percent, so 25 pixels. contentHeight must be non-zero, and
    // content shorter than the view gives a thumb taller than the view.
    int minHeight = topHeight + middleHeight + bottomHeight;
    if (thumbHeight < minHeight) {
      thumbHeight = minHeight;
    }
    // The offset scales the free travel by scrollPercent: with viewHeight 100, thumb 25 and
    // scrollPercent 40, the thumb starts (100 - 25) * 40 / 100 = 30 pixels below y.
    int offset = (viewHeight - thumbHeight) * scrollPercent / 100;
    ResourceCache.guiSprites[styleId].frame = 33;
    ResourceCache.guiSprites[styleId].offsetY = y + offset;
    ResourceCache.guiSprites[styleId].draw(graphics);
    // Counts the middle pieces needed between top and bottom, rounded up: a 25-pixel thumb with
    // pieces of 6, 4 and 6 leaves 9, which is 2 remainder 1, so 3 pieces. A middleHeight of 0
    // would divide by zero.
    int middleCount = (thumbHeight - minHeight) / middleHeight;
    if ((thumbHeight - minHeight) % middleHeight != 0) {
      middleCount++;
    }
    ResourceCache.guiSprites[styleId].frame = 34;
    // Tiles start right below the top piece; rounding up can make the last tile reach into the
    // bottom piece's area.
    for (int k = 0; k < middleCount; k++) {
      ResourceCache.guiSprites[styleId].offsetY = y + offset + topHeight + k * middleHeight;
      ResourceCache.guiSprites[styleId].draw(graphics);
    }
    // One more middle piece is drawn flush against the bottom piece, so even a thumb of exactly
    // minHeight, where middleCount is 0, shows a middle piece between top and bottom.
    ResourceCache.guiSprites[styleId].offsetY = y + offset + thumbHeight - bottomHeight - middleHeight;
    ResourceCache.guiSprites[styleId].draw(graphics);
    ResourceCache.guiSprites[styleId].frame = 35;
    // The bottom piece is drawn last, after any middle tile that overran into its area.
    ResourceCache.guiSprites[styleId].offsetY = y + offset + thumbHeight - bottomHeight;
    ResourceCache.guiSprites[styleId].draw(graphics);
  }
}
