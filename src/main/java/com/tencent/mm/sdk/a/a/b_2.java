/*
 * Joins an optional prefix, the number, the suffix and a fixed marker, keeps characters 1 to 8,
 * and returns ByteEncoder's encoded form as bytes.
 */
package com.tencent.mm.sdk.a.a;

public final class b_2
{
  public static byte[] a(String prefix, int number, String suffix)
  {
    StringBuffer buffer = new StringBuffer();
    if (prefix != null) {
      buffer.append(prefix);
    }
    buffer.append(number).append(suffix).append("mMcShCsTr");
    return lib.shared.codec.text.ByteEncoder.encode(buffer.toString().substring(1, 9).getBytes()).getBytes();
  }
}
