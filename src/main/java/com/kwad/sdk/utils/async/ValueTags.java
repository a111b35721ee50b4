/*
 * Defines holders that pair a value with an int offset, each subclass returning its own byte type
 * tag, 1 to 8, so callers can tell the stored kind apart. Primitive holders keep one typed value,
 * and range holders add a start, an Object value, a capacity and a copy flag.
 */
package com.kwad.sdk.utils.async;

final class ValueTags {

  /**
   * 值区间范围
   */
  static abstract class RangeValue extends OffsetValue {
    /**
     * Range holders also record a start position beside the inherited offset, and both are stored
     * as given without checks.
     */
    int start;
    Object value;
    int capacity;
    boolean copyValue;

    RangeValue(int start, int offset, Object value, int sourceFTCapacity, boolean copyValue) {
      this.start = start;
      this.offset = offset;
      this.value = value;
      this.capacity = sourceFTCapacity;
      this.copyValue = copyValue;
    }
  }

  static final class BooleanValue extends OffsetValue {

    boolean value;

    BooleanValue(int offset, boolean value) {
      this.offset = offset;
      this.value = value;
    }

    @Override
    final byte getTypeTag() {
      // Tags 1 to 5 mark the primitive holders in the order boolean, int, float, long, double.
      return 1;
    }
  }

  static final class IntValue extends OffsetValue {

    int value;

    IntValue(int offset, int value) {
      this.offset = offset;
      this.value = value;
    }

    @Override
    final byte getTypeTag() {
      return 2;
    }
  }

  static final class FloatValue extends OffsetValue {

    float value;

    FloatValue(int offset, float value) {
      this.offset = offset;
      this.value = value;
    }

    @Override
    final byte getTypeTag() {
      return 3;
    }
  }

  static final class LongValue extends OffsetValue {

    long value;

    LongValue(int offset, long value) {
      this.offset = offset;
      this.value = value;
    }

    @Override
    final byte getTypeTag() {
      return 4;
    }
  }

  static final class DoubleValue extends OffsetValue {

    double value;

    DoubleValue(int offset, double value) {
      this.offset = offset;
      this.value = value;
    }

    @Override
    final byte getTypeTag() {
      return 5;
    }
  }

  static final class StringRangeValue extends RangeValue {

    /**
     * Only the constructor narrows the value to String, and the field inherited from RangeValue
     * stays Object.
     */
    StringRangeValue(int start, int offset, String value, int sourceFTCapacity,
        boolean copyValue) {
      super(start, offset, value, sourceFTCapacity, copyValue);
    }

    @Override
    final byte getTypeTag() {
      return 6;
    }
  }

  static final class ObjectRangeValue extends RangeValue {

    ObjectRangeValue(int start, int offset, Object value, int sourceFTCapacity,
        boolean copyValue) {
      super(start, offset, value, sourceFTCapacity, copyValue);
    }

    @Override
    final byte getTypeTag() {
      return 7;
    }
  }

  static final class ExtObjectRangeValue extends RangeValue {

    ExtObjectRangeValue(int start, int offset, Object value, int sourceFTCapacity, boolean copyValue) {
      super(start, offset, value, sourceFTCapacity, copyValue);
    }

    @Override
    final byte getTypeTag() {
      // Tags 6 to 8 all share RangeValue's fields, so the tag is the only difference among the
      // three range kinds.
      return 8;
    }
  }

  /**
   * 带偏移量的值，子类返回各自的类型标记
   */
  static abstract class OffsetValue {
    /**
     * Each subclass constructor assigns this field directly, since OffsetValue declares no
     * constructor.
     */
    int offset;

    abstract byte getTypeTag();
  }

}
