/*
 * Checks whether a file name ends in one of a fixed list of extensions, comparing the text from
 * the last '.' to the end without regard to case. For example, "Page.HTM" matches, while "readme",
 * "" and null do not.
 */
package sysaria.core;

public abstract class File {
	
	private static String[] estensioni = { ".html", ".htm", ".gif", ".jpg", ".jpeg", ".mp3", ".zip", ".txt", ".wav" };
	
	public static boolean estensioneNota(String file) {
		if (file != null) {
			int i = file.length() - 1;
			if (i < 0)
				return false;
			// Scans backward for the last dot, returning false if none is found before reaching
			// the start.
			while (file.charAt(i) != '.') {
				if (i == 0)
					return false;
				i--;
			}
			String s = file.substring( i, file.length());
			s = s.toLowerCase();
			
			for (i = 0; i < estensioni.length; i++) {
				if (s.equals(estensioni[i]))
					return true;
			}
			return false;		
		}
		return false;
	}
	
}
