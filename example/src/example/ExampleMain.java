package example;

import indra.cilantrum.cilantrum.CilantrumMain;
import indra.cilantrum.cilantrum.Reusables;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/**
 * The example run: the login page served on this machine, one suite on every target device.
 * Run it from the project's root, with the general file as its argument.
 */
public class ExampleMain extends CilantrumMain {

	public ExampleMain(String cilantrumPath) {
		super(cilantrumPath);
	}

	@Override
	public void loadSuites() {
		loadSuites(new LoginSuite());
	}

	@Override
	public void loadReusables() {
		Reusables.load("login", new LoginReusable());
	}

	/**
	 * Serves the files of example/page at http://localhost:port/.
	 */
	public static HttpServer servePage(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] page = Files.readAllBytes(Paths.get("example/page", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = servePage(8090);

		ExampleMain cilantrum = new ExampleMain(args.length > 0 ? args[0] : "example/general.properties");
		cilantrum.loadSuites();
		cilantrum.loadReusables();
		cilantrum.execute();

		server.stop(0);
	}
}
