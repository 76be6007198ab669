/*
 * Checks FileUtils against Robolectric's external storage: a file in a named directory starts
 * absent, exists once created, reads as null while empty, and after UTF-8 text is written returns
 * that address unchanged, non-ASCII characters included.
 */
package tools.cn.thsz.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	@Test
	public void createsFileOnExternalStorageAndReadsAddressBack() throws Exception {
		FileUtils utils = new FileUtils();
		assertFalse(utils.isFileExist("url.txt", "sunflower"));
		File file = utils.createFileInSDCard("url.txt", "sunflower");
		assertTrue(utils.isFileExist("url.txt", "sunflower"));
		// A freshly created empty file yields null, not an empty string.
		assertNull(utils.readUrlFromFile("url.txt", "sunflower"));

		Files.write(file.toPath(), "http://b1.site.example/童话.htm".getBytes(StandardCharsets.UTF_8));
		assertEquals("http://b1.site.example/童话.htm", utils.readUrlFromFile("url.txt", "sunflower"));
	}
}
