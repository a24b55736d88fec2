/*
 * The backend replacement's images (stubs/server): the app's backend names images on its own host,
 * and the replacement answers each image path with a small PNG made here: one solid colour, told
 * apart by the path. Nothing is fetched or drawn from elsewhere.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {

  static final int WIDTH = 160;
  static final int HEIGHT = 90;

  private Images() {
  }

  /** A PNG filled with one colour taken from the path; mid-dark, so that light text on it stays readable. */
  static byte[] png(String path) throws IOException {
    byte[] name = path.getBytes(StandardCharsets.UTF_8);
    long hash = crc(name, 0, name.length);
    byte[] rgb = {(byte) (40 + (hash & 0x7f)), (byte) (40 + (hash >> 8 & 0x7f)), (byte) (40 + (hash >> 16 & 0x7f))};
    int stride = 1 + WIDTH * 3;
    byte[] raw = new byte[HEIGHT * stride];
    for (int y = 0; y < HEIGHT; y++) {
      for (int x = 0; x < WIDTH * 3; x++) raw[y * stride + 1 + x] = rgb[x % 3];
    }
    ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
      deflater.write(raw);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    // 8-bit RGB, no interlacing
    chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(WIDTH).putInt(HEIGHT).put((byte) 8).put((byte) 2).array());
    chunk(out, "IDAT", pixels.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
    ByteBuffer chunk = ByteBuffer.allocate(12 + data.length);
    chunk.putInt(data.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(data);
    chunk.putInt((int) crc(chunk.array(), 4, 4 + data.length));
    out.write(chunk.array(), 0, chunk.capacity());
  }

  private static long crc(byte[] bytes, int offset, int length) {
    CRC32 crc = new CRC32();
    crc.update(bytes, offset, length);
    return crc.getValue();
  }
}
