package tools.cn.thsz.www;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * All paths are built from the external storage root, fixed when the object is constructed.
 */
public class FileUtils {
	private String SDCardRoot = "";

	public FileUtils() {
		SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		System.out.println("get the root " + SDCardRoot);
	}

	/**
	 * @Description:create dir in SDCard called fileName; create file in dir
	 *                  called fileName with name
	 * @param name
	 * @param fileName
	 * @return
	 */
	public File createFileInSDCard(String name, String fileName)
			throws IOException {
		File file = null;
		if (createSDCardDir(fileName)) {
			file = new File(SDCardRoot + fileName + File.separator + name);
			// createNewFile() returns false for an existing file, which is still returned
			// unchanged.
			file.createNewFile();
			System.out.println("create " + name + " in "
					+ file.getAbsolutePath());
			return file;
		} else {
			System.out.println("create file failed");
			return file;
		}
	}

	/**
	 * @Description:create dir in SDCard called fileName
	 * @param fileName
	 * @return
	 */
	private boolean createSDCardDir(String fileName) {
		// create dir, or accept it if it already exists
		File myFile = new File(SDCardRoot + fileName + File.separator);
		// mkdir() returns false when the directory already exists, so isDirectory() accepts that
		// case; parent directories are never created.
		if (myFile.mkdir() || myFile.isDirectory()) {
			System.out.println("createSDCardDir succeed " + myFile);
			return true;
		} else {
			System.out.println("create dir failed");
			return false;
		}
	}

	/**
	 * @Description:if the file exists
	 * @param name
	 * @param filePath
	 * @return
	 */
	public boolean isFileExist(String name, String filePath) {
		File file = new File(SDCardRoot + filePath + File.separator + name);
		return file.exists();
	}

	/**
	 * @Description:read the file and set url return string
	 * @param fileName
	 * @param filePath
	 * @return
	 */
	public String readUrlFromFile(String fileName, String filePath) {
		FileInputStream fin;
		String res = null;
		try {
			String path = SDCardRoot + filePath + File.separator + fileName;
			// The file is opened twice: this check reads one byte and closes, then the file is
			// reopened below, so an empty file returns null without allocating a buffer.
			if (checkFileLenght(path)) {
				fin = new FileInputStream(path);
				// available() is taken as the whole file size; a single read() is not guaranteed
				// to fill the buffer, so a partial read leaves trailing zero bytes.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				System.out.println("read url from file ==> " + res);
				fin.close();
				return res;
			} else {
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * @Description:check if the file is empty
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public boolean checkFileLenght(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			if (in.read() == -1) {
				System.out.println("the file is empty");
				return false;
			} else {
				System.out.println("the file is not empty");
				return true;
			}
		} finally {
			in.close();
		}
	}
}
