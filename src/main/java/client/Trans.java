/*
 * Sends a local file to the server's translatebin endpoint and saves the returned bytes to an
 * output file. It takes five positional arguments, or seven when a host switch comes first, and
 * uses a default host otherwise. The reply's content type decides the outcome: JSON is treated as
 * an error message, copied to standard error with exit status 1, and anything else is written as
 * the translated file. I/O failures also print a stack trace and exit with status 1.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Trans {

	public static void main(String[] args) {
		String host, token, app, lang, infile, outfile;
		host = token = app = lang = infile = outfile = null;
		// Five or seven arguments only; the extra one compared to the upload tool is the output
		// path.
		if (args.length != 5 && args.length != 7) {
			System.out.println("Usage: cmd [-h <host[:port]>] <token> <app> <lang> <in_file> <out_file>");
			System.out.println("   token   : access token obtained from https://l10n-server.example");
			System.out.println("   app     : client-android | client-j2mebb | client-ios | client-s60 | ...");
			System.out.println("   lang    : ar | ar-eg | id | ja | zh | zh-tw | ...");
			System.out.println("   infile  : input file path");
			System.out.println("   outfile : output file path");
			System.out.println("Exmaple:");
			System.out.println("   cmd YOUR_ACCESS_TOKEN j2mebb ar lang.ar.txt lang.ar.out");
			System.out.println("   cmd -h l10n-server.example YOUR_ACCESS_TOKEN j2mebb ar lang.ar.txt lang.ar.out");
			System.out.println("   cmd -h l10n-server.example:80 YOUR_ACCESS_TOKEN j2mebb ar lang.ar.txt lang.ar.out");
			return;
		}
		if (args.length == 7) {
			// A first argument other than "-h" discards args[1] and keeps the default host, with
			// positions still shifted by two.
			if (args[0].trim().equals("-h")) {
				host = args[1];
			} else {
				System.err.println("warning: wrong host switch. fall back to default.");
			}
			token = args[2];
			app = args[3];
			lang = args[4];
			infile = args[5];
			outfile = args[6];
		} else {
			token = args[0];
			app = args[1];
			lang = args[2];
			infile = args[3];
			outfile = args[4];
		}
		if (host == null) host = "l10n-server.example";
		try {
			// read input file to memory buffer
			FileInputStream fis = new FileInputStream(infile);
			ByteArrayOutputStream mos = new ByteArrayOutputStream();
			int c=0;
			while ((c=fis.read())!=-1) {
				mos.write(c);
			}
			fis.close();
			byte[] data = mos.toByteArray();
			// upload file to server
			String urlStr = String.format("http://"+host+"/api/translatebin?app=%s&lang=%s&token=%s", app, lang, token);
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			// Enabling output before getOutputStream is required, or the connection will not
			// provide a body stream.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			// The body is flushed but the stream stays open until the end; reading the content
			// type next sends the request and fetches the response headers.
			out.flush();
			// A JSON reply means the server returned an error instead of translated content.
			if (conn.getContentType().startsWith("application/json")) {
				// print error message
				InputStream is = conn.getInputStream();
				while ((c=is.read())!=-1) {
					System.err.write(c);
				}
				System.err.flush();
				// Exits before the output file is opened, so on error no output file is created or
				// truncated.
				System.exit(1);
			} else {
				// write response to file
				FileOutputStream fos = new FileOutputStream(outfile);
				InputStream is = conn.getInputStream();
				while ((c=is.read())!=-1) {
					fos.write(c);
				}
				is.close();
				fos.close();
			}
			out.close();
		} catch (IOException e) {
			// Any read, connect or write failure ends with status 1, possibly leaving a partly
			// written output file.
			e.printStackTrace();
			System.exit(1);
		}
	}

}
