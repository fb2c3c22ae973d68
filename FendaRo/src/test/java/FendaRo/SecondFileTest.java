/*
 * Checks that constructing a SecondFile copies the source file's bytes, including zero and 0xFF,
 * to the target, and that a missing source creates no target.
 */
package FendaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SecondFileTest {

	@Test
	public void copiesTheBytes() throws Exception {
		byte[] data = {1, 0, (byte) 0xFF, 'a'};
		Files.write(new File("source.bin").toPath(), data);
		new SecondFile("source.bin", "copy.bin");
		assertArrayEquals(data, Files.readAllBytes(new File("copy.bin").toPath()));
	}

	@Test
	public void missingSourceWritesNothing() {
		new SecondFile("missing.bin", "nothing.bin");
		assertFalse(new File("nothing.bin").exists());
	}
}
