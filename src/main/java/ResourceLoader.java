/*
 * Static loader for bundled resources: the dialog.t string table, byte grids, colour tables, PNG
 * images and raw streams. loadDialog must run first, because it creates the instance whose class
 * every other method uses to open resources. It also fills the byte copy, file size, string count
 * and per-language offsets that getFormattedString reads. Images loaded by number are cached in a
 * 55-slot array until clearImageCache runs. The language stored in setting 12 selects which offset
 * table is loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

	private static ResourceLoader instance = null;

	private static int[] offsets = null;

	private static Image[] imageCache = null;

	public static short langIndex = 0;

	private static int dataSize = 0;

	private static int stringCount = 0;

	private static String dialogFile = "dialog.t";

	private static byte[] dialogBytes = null;

	private ResourceLoader() {
	}

	public static final void loadDialog() {
		if (instance == null)
			instance = new ResourceLoader();
		try {
			// The file is opened twice: once to copy it whole into dialogBytes, and once to read
			// its size and the leading short that holds the string count.
			InputStream resourceAsStream = instance
					.getClass().getResourceAsStream(dialogFile);
			DataInputStream stream;
			dialogBytes = new byte[(stream = new DataInputStream(
					resourceAsStream)).available()];
			stream.readFully(dialogBytes);
			stream.close();
		} catch (Exception ex) {
			System.out
					.println(new StringBuffer().append(
							"read datainputstream error:").append(ex)
							.toString());
		}

		try {
			imageCache = new Image[55];
			InputStream resourceAsStream;
			DataInputStream stream = new DataInputStream(
					resourceAsStream = instance.getClass()
							.getResourceAsStream(dialogFile));
			dataSize = resourceAsStream.available();
			stringCount = stream.readShort();
			stream.close();
			offsets = new int[stringCount];
			loadOffsets(SettingsStore.getSetting(12));
		} catch (Exception ex) {
		}
	}

	public static final byte[] readByteArray(String filePath) {
		byte[] bytes = null;
		try {

			InputStream resourceAsStream = instance
					.getClass().getResourceAsStream(filePath);
			DataInputStream stream;
			byte rows = (stream = new DataInputStream(
					resourceAsStream)).readByte();
			byte columns = stream.readByte();
			// Format: a row count byte and a column count byte, then the rows, with one separator
			// byte before each row after the first; a 2 × 3 grid reads 2 + 3 + 1 + 3 = 9 bytes.
			bytes = new byte[rows * columns];
			for (int row = 0; row < rows; row++) {
				// Rows after the first are preceded by a separator byte
				if (row != 0)
					stream.readByte();
				for (int column = 0; column < columns; column++)
					bytes[columns * row + column] = stream.readByte();
			}
			stream.close();
		} catch (IOException ex) {
			System.out
					.println(new StringBuffer().append("readByteArray error:")
							.append(ex).toString());
		}
		return bytes;
	}

	public static final byte[][] readColorTable(String filePath) {
		byte[][] table = null;
		try {
			InputStream resourceAsStream = instance
					.getClass().getResourceAsStream(filePath);
			DataInputStream stream;
			byte rows;
			// Format: a row count, then for each row one skipped byte and a colour count, then for
			// each colour one skipped byte and three component bytes; a row of 2 colours reads 1 +
			// 1 + 2 × 4 = 10 bytes and yields 6.
			table = new byte[rows = (stream = new DataInputStream(
					resourceAsStream)).readByte()][];
			for (int row = 0; row < rows; row++) {
				stream.skip(1L);
				byte colors = stream.readByte();
				table[row] = new byte[colors * 3];
				for (int color = 0; color < colors; color++) {
					stream.skip(1L);
					for (int part = 0; part < 3; part++)
						table[row][color * 3 + part] = stream
								.readByte();
				}
			}
			stream.close();
		} catch (IOException ex) {
			System.out.println(
					new StringBuffer().append("exception:").append(ex)
							.toString());
		}

		return table;
	}

	/**
	 * The caller reads and closes the returned stream; any exception while opening returns null.
	 */
	public static final DataInputStream openStream(String filePath) {
		DataInputStream stream = null;
		try {
			InputStream resourceAsStream = instance
					.getClass().getResourceAsStream(filePath);
			stream = new DataInputStream(resourceAsStream);
		} catch (Exception ex) {
		}
		return stream;
	}

	public static final void clearImageCache() {
		// Only the references are dropped; gc is then asked to reclaim the images.
		for (int i = 0; i < imageCache.length; i++) {
			if (imageCache[i] != null)
				imageCache[i] = null;
		}

		System.gc();
		Thread.yield();
	}

	public static final Image getCachedImage(int imageId) {
		Image image = null;
		if (imageId != -1) {
			// The mask clears the sign bit before indexing, and the index must stay below the
			// cache's 55 slots.
			int index = imageId & 0x7fffffff;
			if ((image = imageCache[index]) == null) {
				try {
					image = Image
							.createImage(new StringBuffer().append("/").append(
									imageId).append(".png").toString());
				} catch (Exception ex) {
					image = null;
					System.out.println(
							new StringBuffer()
									.append("create image ")
									.append(imageId)
									.append(" error:")
									.append(ex)
									.toString());
				}
				// A failed load stores null, so the next call tries again.
				imageCache[index] = image;
			}
		}
		return image;
	}

	/**
	 * Uses the same path as getCachedImage but is never cached, so each call loads a new image.
	 */
	public static final Image createImage(int imageId) {
		Image image = null;
		if (imageId != -1) {
			try {
				image = Image
						.createImage(new StringBuffer().append("/").append(
								imageId).append(".png").toString());
			} catch (Exception ex) {
				image = null;
			}
		}
		return image;
	}

	public static final void loadOffsets(int language) {
		try {
			SettingsStore.setSetting(12, language);
			InputStream resourceAsStream = instance
					.getClass().getResourceAsStream(dialogFile);
			DataInputStream stream;
			// Skip the header and the offset tables that precede the selected one
			(stream = new DataInputStream(
					resourceAsStream)).skipBytes(4 * language * 127
					+ langIndex * 7
					+ 2);
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = stream.readInt();

			stream.close();
		} catch (Exception ex) {
		}
	}

	private static String replaceToken(String text, String token, String value) {
		int indexOf;
		// Only the first occurrence of the token is replaced.
		if ((indexOf = text.indexOf(token)) >= 0)
			return new StringBuffer().append(
					text.substring(0, indexOf)).append(value)
					.append(text.substring(indexOf + token.length()))
					.toString();
		return text;
	}

	public static final synchronized String getString(int index) {
		return getFormattedString(index, null);
	}

	public static final synchronized String getFormattedString(
			int index, String[] parameters) {
		String s = null;
		// Index -1 returns null.
		if (index != -1) {
			try {
				byte[] bytes;
				// Offsets are absolute positions in dialogBytes; a string ends where the next one
				// begins, and the last runs to the end of the file.
				if (index + 1 < stringCount)
					bytes = new byte[offsets[index + 1]
							- offsets[index]];
				else
					bytes = new byte[dataSize
							- offsets[index]];
				System.arraycopy(dialogBytes,
						offsets[index], bytes, 0,
						bytes.length);
				s = new String(bytes, "UTF-8");
				// A single parameter fills %U; several fill %0U, %1U and so on in order, each only
				// at its first occurrence.
				if (parameters != null) {
					if (parameters.length == 1) {
						s = replaceToken(s, "%U",
								parameters[0]);
					} else {
						for (int i = 0; i < parameters.length; i++)
							s = replaceToken(
									s,
									new StringBuffer()
											.append("%")
											.append(i)
											.append("U")
											.toString(),
									parameters[i]);

					}
				}
			} catch (IOException ex) {
				System.out.println(new StringBuffer().append("read str error: ")
						.append(ex).toString());
			}
		}

		return s;
	}
}
