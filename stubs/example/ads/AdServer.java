// Stand-in for the ad server at http://ads.example/ (not the real server): it serves the files under
// a folder's files/ by their path, as the files/ beside this file lay out the remote ad
// configuration (files/pe1/adv.txt), the promo list (files/pe1/promos.txt) and the promo images,
// and answers 404 for any other path. It listens on a free port of 127.0.0.1, and the app's own
// http:// addresses reach it unchanged through the http.proxyHost and http.proxyPort settings.
package example.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer
{
	private static HttpServer server = null;

	/** Serves root's files/ and points http:// requests at it. */
	public static void start(final File root) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				String path = exchange.getRequestURI().normalize().getPath();
				File file = new File(root, path);
				if (path.startsWith("/files/") && file.isFile())
				{
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody())
					{
						Files.copy(file.toPath(), out);
					}
				}
				else
				{
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops serving, if it serves, and lets http:// requests go out as before. */
	public static void stop()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop(0);
		server = null;
	}
}
