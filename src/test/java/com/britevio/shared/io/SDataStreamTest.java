package com.britevio.shared.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.shared.Cryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDataStreamTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private static String longString() {
      char[] c = new char[70000];
      Arrays.fill(c, '\u20ac');
      return new String(c);
   }

   @Test
   public void valuesAndStringsRoundTripAtBothVersions() throws IOException {
      for (int version = 1; version <= 2; version++) {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         SDataOutputStream os = new SDataOutputStream(bout, version);
         os.writeBoolean(true);
         os.writeChar('x');
         os.writeInt(-7);
         os.writeLong(1L << 40);
         os.writeDouble(2.5);
         os.write(9);
         os.writeUTF(null);
         os.writeUTF("");
         os.writeUTF("h\u00e9llo\u0000");
         os.writeUTF(longString());

         SDataInputStream is = new SDataInputStream(new ByteArrayInputStream(bout.toByteArray()));
         assertEquals(0, is.getLastProtocolVersion());
         assertTrue(is.readBoolean());
         assertEquals('x', is.readChar());
         assertEquals(-7, is.readInt());
         assertEquals(1L << 40, is.readLong());
         assertEquals(2.5, is.readDouble(), 0.0);
         assertEquals(9, is.read());
         assertNull(is.readUTF());
         assertEquals("", is.readUTF());
         assertEquals(version, is.getLastProtocolVersion());
         assertEquals("h\u00e9llo\u0000", is.readUTF());
         assertEquals(longString(), is.readUTF());
         assertEquals("default", is.readUTF("default"));
         try {
            is.readInt();
            throw new AssertionError("EOF expected");
         } catch (EOFException expected) {
         }
      }
   }

   @Test
   public void classicFormIsDataOutputLayoutAndVersionFollowsEachString() throws IOException {
      assertEquals("AAZzZWNyZXQ=", Cryptor.encrypt2("secret").trim());
      assertEquals("//8CAAAABnNlY3JldA==", Cryptor.encrypt3("secret").trim());

      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      SDataOutputStream os = new SDataOutputStream(bout, 0);
      os.writeUTF("a");
      os.setVersion(2);
      os.writeUTF("b");
      SDataInputStream is = new SDataInputStream(new ByteArrayInputStream(bout.toByteArray()));
      assertEquals("a", is.readUTF());
      assertEquals(1, is.getLastProtocolVersion());
      assertEquals("b", is.readUTF());
      assertEquals(2, is.getLastProtocolVersion());
   }

   @Test
   public void fileBlocksOfZeroOneAndSeveralFullBlocks() throws IOException {
      int[] sizes = { 0, 1, 3 * 65536 + 5 };
      for (int size : sizes) {
         byte[] content = new byte[size];
         for (int i = 0; i < size; i++) {
            content[i] = (byte) (i * 31);
         }
         File src = tmp.newFile();
         Files.write(src.toPath(), content);
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         SDataOutputStream os = new SDataOutputStream(bout, 2);
         try (FileInputStream in = new FileInputStream(src)) {
            os.writeFile(in);
         }
         os.writeBytes(content);
         os.writeUTF("after");

         SDataInputStream is = new SDataInputStream(new ByteArrayInputStream(bout.toByteArray()));
         File target = new File(tmp.getRoot(), "new/dir/f" + size);
         assertTrue(is.readFile(target.getPath()));
         assertArrayEquals(content, Files.readAllBytes(target.toPath()));
         assertArrayEquals(content, is.readFileToNULL("memory"));
         assertEquals("after", is.readUTF());
      }
   }

   @Test
   public void cryptorFormsRoundTrip() {
      String pwd = "p\u00e4ss w0rd";
      assertEquals(pwd, Cryptor.decrypt(Cryptor.encrypt(pwd)));
      assertEquals(pwd, Cryptor.decrypt(Cryptor.encrypt2(pwd)));
      assertEquals(pwd, Cryptor.decrypt(Cryptor.encrypt3(pwd)));
   }
}
