/*
 * Locates resources and loads their bytes. getResource tries the class path relative to this
 * class, then as an absolute class-path name, then as a file on disk. getContentsOfFiles maps the
 * files of a directory to their contents. It reads them from a jar when the resource URL uses the
 * jar protocol and from the file system otherwise.
 */
package ca.syberia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Useful methods to retrieve resources.
 */
public class ResourceHelper
{
	private static final String JAR_PROTOCOL = "jar";
	/**
	 * The single instance gives the static methods a Class for getResource and a source for log
	 * messages.
	 */
	private static final ResourceHelper INSTANCE = new ResourceHelper();
	
	private ResourceHelper()
	{}
	
	public static URL getResource(String resource)
	{
		// A name without a leading '/' resolves against this class's package, so "a.txt" is tried
		// as ca/syberia/util/a.txt before /a.txt.
		URL url = INSTANCE.getClass().getResource(resource);
		if(url == null)
		{
			if(resource.charAt(0) != '/')
				url = INSTANCE.getClass().getResource('/' + resource);  // try absolute path
			if(url == null)
			{
				// Last fallback: a file path, relative to the working directory when not absolute.
				File file = new File(resource);
				if(file.exists())
					try
					{
						url = file.toURI().toURL();
					}
					catch(MalformedURLException e)
					{ /* ignore */ }
			}
		}
		if(url == null)
			Log.error(INSTANCE, 333, 
					"Could not find resource for: " + resource);
		return url;
	}

	/**
	 * A missing resource yields an empty array rather than null.
	 */
	public static byte[] getContents(String resource) throws IOException
	{
		URL url = getResource(resource);
		if(url == null)
			return new byte[0];
		else
			return getContents(url);
	}

	public static byte[] getContents(URL url) throws IOException
	{
		InputStream stream = url.openConnection().getInputStream();
		// available() may be only an estimate, so read to the end
		byte[] contents = stream.readAllBytes();
		stream.close();
		return contents;
	}

	public static Map<String,byte[]> getContentsOfFiles(String dir) throws IOException
	{
		URL url = getResource(dir);
		if(url != null && url.getProtocol().equals(JAR_PROTOCOL))
			return getContentsOfFilesFromJar(dir, url);
		else
		{
			// The URL path is decoded through URI, so %20 becomes a space; when nothing was found,
			// dir itself is tried as a file path.
			String file = (url == null ? dir : URI.create(url.toString()).getPath());
			return loadContentsFromDirectory(new File(file));
		}
	}
	
	/**
	 * Reads only regular files directly inside dir, keyed by bare file name; subdirectories give
	 * null from getContents(File) and are skipped. A missing path starting with / or \ is retried
	 * without that character, so "/schemas" becomes "schemas". Any other missing path logs an
	 * error and yields null.
	 */
	private static Map<String,byte[]> loadContentsFromDirectory(File dir)
	{
		if(dir.exists() && dir.isDirectory())
		{
			File[] files = dir.listFiles();
			Map<String,byte[]> result = new HashMap<String,byte[]>(files.length);
			byte[] contents;
			for(File file: files)
				if((contents = getContents(file)) != null)
					result.put(file.getName(), contents);
			return result;
		}
		else if(!dir.getPath().startsWith("/") && !dir.getPath().startsWith("\\"))
			Log.error("ResourceHelper", 1, "Schema directory " + dir.getAbsolutePath() + " is invalid!");
		else
			return loadContentsFromDirectory(new File(dir.getPath().substring(1)));  // retry as relative path
		return null;
	}
	
	private static byte[] getContents(File file)
	{
		if(file.isFile())
			try
			{
				FileInputStream stream = new FileInputStream(file);
				// Sizes the array from available() and fills it with a single read.
				byte[] contents = new byte[stream.available()];
				stream.read(contents);
				stream.close();
				return contents;
			}
			catch (IOException e)
			{
				Log.warning("ResourceHelper", 3, "Could not get contents of: " + file, e);
			}
		return null;
	}

	public static Map<String, byte[]> getContentsOfFilesFromJar(String dir, URL url) throws IOException
	{
		// Keeps the URL up to and including '!', e.g. "jar:file:/app.jar!/schemas" gives
		// "jar:file:/app.jar!".
		String jarUrl = url.toString().substring(0, url.toString().indexOf('!') + 1);
		String filter = dir;
		// Jar entry names have no leading slash, so it is removed before prefix matching.
		if(dir.startsWith("/"))
			filter = dir.substring(1);
		JarURLConnection connection = (JarURLConnection) url.openConnection();
		JarFile jarFile = connection.getJarFile();
		Map<String,byte[]> result = new HashMap<String,byte[]>();
		byte[] contents;
		Enumeration<JarEntry> e = jarFile.entries();
		while(e.hasMoreElements())
		{
			JarEntry entry = e.nextElement();
			if(!entry.isDirectory())
			{
				String name = entry.getName();
				// A plain prefix test, so "schemas" also matches "schemas2/x"; the length check
				// excludes an entry named exactly the filter. Keys here are full entry names, not
				// bare file names.
				if(name.startsWith(filter) && name.length() > filter.length())
				{
					contents = loadContentsFromJarEntry(jarUrl, entry);
					result.put(entry.getName(), contents);
				}
			}
		}
		return result;
	}
	
	private static byte[] loadContentsFromJarEntry(String parentURL, JarEntry entry) throws IOException
	{
		// Rebuilds the entry URL, e.g. "jar:file:/app.jar!" plus "/schemas/a.xsd".
		URL url = new URL(parentURL + '/' + entry.getName());
		byte[] contents = getContents(url);
		return contents;
	}
}
