package mqa.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
	/**
	 * Returns the file name without extension. For Example TEST.DOC would become TEST	
	 * @param fileName The file name 
	 * @return A file name as string
	 */
	
	public static String GetFileNameNoExt(String fileName) {
		String returnFileName = "";
		// Only the last dot counts. "a.tar.gz" gives "a.tar", and ".profile" gives "".
		int dotplace = fileName.lastIndexOf('.');
		if (dotplace >= 0) {
			returnFileName = fileName.substring(0, dotplace);
	    }
		else // no '.' so just set it to the file name.
			returnFileName = fileName;
		
		return returnFileName;
	} // GetFileNameNoExt

	/**
	 * Read all data from a file as a string in the given encoding
	 * @param file A valid file
	 * @param readSize the size in KB of the read buffer
	 * @param encoding The string encoding
	 * @return The file contents as a string
	 */
    public static String ReadFileData(File file, int readSize, String encoding) throws Exception {
		 FileInputStream inStream = null;
		 try {
	            ByteArrayOutputStream readData = new ByteArrayOutputStream();
				inStream = new FileInputStream(file);			
				// readSize is in KB, so 5 gives a 5120-byte buffer.
				byte[] bytesRead = new byte[1024*readSize]; 
				int noRead = 0;
				while ((noRead = inStream.read(bytesRead)) > -1) {
					readData.write(bytesRead, 0, noRead);
				}				
				// Decoded once at the end, so a character split across two reads stays whole.
				return readData.toString(encoding);
				
	        } 
	        finally {
	       	 // The stream is closed even when reading or decoding throws, e.g. for an unknown
	       	 // encoding name.
	       	 if (inStream != null) inStream.close();
	        } 
	 }
}
