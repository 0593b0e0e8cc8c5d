/*
 * Reads a whole local file into memory, sends it as the body of an upload request to the server's
 * uploadbin endpoint, and copies the server's reply byte by byte to standard output. Arguments
 * come either as four positional values or as six with a leading host switch, and the host falls
 * back to a fixed default when none is given. Any I/O failure prints a stack trace and exits with
 * status 1.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Request {

	public static void main(String[] args) {
		String host, token, app, lang, infile;
		host = token = app = lang = infile = null;
		// Only four or six arguments are accepted; any other count prints usage and returns before
		// touching the file or network.
		if (args.length != 4 && args.length != 6) {
			System.out.println("Usage: cmd [-h <host[:port]>] <token> <app> <lang> <in_file>");
			System.out.println("   token   : access token obtained from https://l10n-server.example");
			System.out.println("   app     : client-android | client-j2mebb | client-ios | client-s60 | ...");
			System.out.println("   lang    : ar | ar-eg | id | ja | zh | zh-tw | ...");
			System.out.println("   infile  : input file path");
			System.out.println("Exmaple:");
			System.out.println("   cmd YOUR_ACCESS_TOKEN client-j2mebb ar lang.ar.txt");
			System.out.println("   cmd -h l10n-server.example YOUR_ACCESS_TOKEN client-j2mebb ar lang.ar.txt");
			System.out.println("   cmd -h l10n-server.example:80 YOUR_ACCESS_TOKEN client-j2mebb ar lang.ar.txt");
			return;
		}
		if (args.length == 6) {
			// With six arguments and a wrong switch, args[1] is ignored and host stays null, so
			// the default below applies while the other values are still read from index 2 on.
			if (args[0].trim().equals("-h")) {
				host = args[1];
			} else {
				System.err.println("warning: wrong host switch. fall back to default.");
			}
			token = args[2];
			app = args[3];
			lang = args[4];
			infile = args[5];
		} else {
			token = args[0];
			app = args[1];
			lang = args[2];
			infile = args[3];
		}
		if (host == null) host = "l10n-server.example";
		try {
			// read input file to memory buffer
			FileInputStream fis = new FileInputStream(infile);
			ByteArrayOutputStream mos = new ByteArrayOutputStream();
			int c=0;
			// Copies one byte at a time, so the whole file sits in memory and its size gives
			// Content-Length.
			while ((c=fis.read())!=-1) {
				mos.write(c);
			}
			fis.close();
			byte[] data = mos.toByteArray();
			// upload file to server
			String urlStr = String.format("http://"+host+"/api/uploadbin?app=%s&lang=%s&token=%s", app, lang, token);
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// Must be set before getOutputStream, which otherwise refuses to hand out a request
			// body stream.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// print server response
			InputStream is = conn.getInputStream();
			while ((c=is.read())!=-1) {
				System.out.write(c);
			}
			System.out.flush();
			System.out.println();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
