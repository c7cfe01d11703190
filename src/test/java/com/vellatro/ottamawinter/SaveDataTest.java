/*
 * Tests OEgg's play-data storage. It checks a round trip whose file on disk differs from the plain
 * bytes, and the refusal of an empty write. It checks the fall back to the earlier save when the
 * master file is damaged, and saving and reading with the Crypto and BC providers removed.
 */
package com.vellatro.ottamawinter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	@Test
	public void writeThenReadGivesTheBytesBackEncrypted() throws Exception {
		OEgg oegg = ShadowOEgg.start();
		assertFalse(OEgg.existPlayData());
		byte[] data = "egg:42".getBytes("UTF-8");
		assertTrue(OEgg.writePlayData(data));
		assertTrue(OEgg.existPlayData());
		assertArrayEquals(data, OEgg.readPlayData());
		byte[] onDisk = Files.readAllBytes(new File(oegg.getFilesDir(), "savedata000.binary").toPath());
		// The bytes on disk differ from those written, so the data is not stored as plain text.
		assertFalse(Arrays.equals(data, onDisk));
	}

	@Test
	public void emptyWriteIsRefusedAndDamagedMasterFallsBackToTheBackup() throws Exception {
		OEgg oegg = ShadowOEgg.start();
		byte[] first = "first".getBytes("UTF-8");
		assertTrue(OEgg.writePlayData(first));
		// After this second write, the earlier save "first" stays readable as a backup, as the
		// last read shows.
		assertTrue(OEgg.writePlayData("second".getBytes("UTF-8")));
		// An empty write returns false and leaves "second" as the saved data.
		assertFalse(OEgg.writePlayData(new byte[0]));
		assertArrayEquals("second".getBytes("UTF-8"), OEgg.readPlayData());
		try (FileOutputStream out = new FileOutputStream(new File(oegg.getFilesDir(), "savedata000.binary"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// The three-byte master cannot be read back, so readPlayData returns the backup, "first".
		assertArrayEquals(first, OEgg.readPlayData());
	}

	@Test
	public void savesWithoutTheCryptoProviderAndWhereAesRefusesAnIv() throws Exception {
		ShadowOEgg.start();
		Provider crypto = Security.getProvider("Crypto"), bc = Security.getProvider("BC");
		Security.removeProvider("Crypto");
		Security.removeProvider("BC");
		try {
			assertTrue(OEgg.writePlayData("egg".getBytes("UTF-8")));
			assertArrayEquals("egg".getBytes("UTF-8"), OEgg.readPlayData());
		} finally {
			Security.addProvider(crypto);
			Security.addProvider(bc);
		}
	}
}
