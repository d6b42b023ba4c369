package indra.cilantrum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the runs leave behind, read back for the tests.
 */
public class Files {

	public static String read(String path) throws IOException {
		return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
	}

	public static JsonArray jsonArray(String path) throws IOException {
		return JsonParser.parseString(read(path)).getAsJsonArray();
	}

	public static JsonObject jsonObject(String path) throws IOException {
		return JsonParser.parseString(read(path)).getAsJsonObject();
	}

	/**
	 * What a device logged: the files in the folder whose names end with "_<device>.log".
	 */
	public static String log(String folder, String device) throws IOException {
		StringBuilder log = new StringBuilder();
		for (File file : new File(folder).listFiles())
			if (file.getName().endsWith("_" + device + ".log"))
				log.append(read(file.getPath()));
		return log.toString();
	}
}
