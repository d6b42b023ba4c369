package indra.cilantrum;

import indra.cilantrum.cilantrum.CilantrumMain;
import indra.cilantrum.cilantrum.CilantrumSuite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs as a user makes them, and what they leave behind, read back for the tests.
 */
public class Runs {

	/**
	 * Runs a main class in a JVM of its own, on this classpath, and gives its exit code.
	 */
	public static int inOwnJvm(Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/**
	 * Executes the general file given first with the suite classes named after it.
	 */
	public static void main(String[] args) throws Exception {
		CilantrumSuite[] suites = new CilantrumSuite[args.length - 1];
		for (int i = 1; i < args.length; i++)
			suites[i - 1] = (CilantrumSuite) Class.forName(args[i]).newInstance();
		execute(args[0], suites);
	}

	/**
	 * A CilantrumMain on the general file that loads the given suites and no reusables, executed.
	 */
	public static void execute(String config, final CilantrumSuite... suites) {
		CilantrumMain cilantrum = new CilantrumMain(config) {
			@Override
			public void loadSuites() {
				loadSuites(suites);
			}

			@Override
			public void loadReusables() {
			}
		};
		cilantrum.loadSuites();
		cilantrum.loadReusables();
		cilantrum.execute();
	}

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

	/**
	 * The detail file of the first build's test of that name, found through the build's summary.
	 */
	public static JsonObject test(String reportFolder, String name) throws IOException {
		String build = reportFolder + "/tests/1/";
		for (JsonElement test : jsonArray(build + "sumary.json"))
			if (test.getAsJsonObject().get("name").getAsString().equals(name))
				return jsonObject(build + test.getAsJsonObject().get("id").getAsInt() + ".json");
		throw new AssertionError(name + " is not in the summary");
	}

	/**
	 * The test's steps, each as "<status> <description without its time>".
	 */
	public static List<String> steps(String reportFolder, String name) throws IOException {
		List<String> steps = new ArrayList<String>();
		for (JsonElement step : test(reportFolder, name).getAsJsonArray("steps"))
			steps.add(step.getAsJsonObject().get("status").getAsString() + " "
					+ step.getAsJsonObject().get("descr").getAsString().substring(20));
		return steps;
	}
}
