/*
 * Static helpers for byte-level copy and append of files, line-based reading and writing of text
 * files, environment-variable substitution in strings, file name sanitizing, and recursive
 * directory listing and deletion. Each stream-using method opens and closes its own streams; copy
 * and append rethrow read or write failures but ignore failures on close. The readers catch
 * FileNotFoundException, so a missing file gives an empty result instead of an error. The only
 * shared state is the public regex field read by getValidFileName.
 */
package com.britevio.shared.utils;

import com.britevio.shared.os.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private FileUtils() {}
	
	public static void copyFile(File source, File target) throws IOException {

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {

			fis = new FileInputStream(source);
			// Opening without the append flag truncates an existing target; if this open fails,
			// the finally block still closes the already opened source.
			fos = new FileOutputStream(target);

			int count = -1;
			byte[] buffer = new byte[2048];

			while ((count = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}

		}
		catch (IOException e0) {
			throw e0;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Throwable e0) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Throwable e0) {
				}
			}
		}
	}

	public static void appendFile(File source, File target) throws IOException {

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {

			fis = new FileInputStream(source);
			// The true flag opens the target in append mode, so the source bytes land after any
			// existing content.
			fos = new FileOutputStream(target, true);

			int count = -1;
			byte[] buffer = new byte[2048];

			while ((count = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
		}
		catch (IOException e0) {
			throw e0;
		}
		finally {

			if (fis != null) {
				try {
					fis.close();
				}
				catch (Throwable e0) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Throwable e0) {
				}
			}
		}
	}

	public static String resolveEnvVars(String in){

		Set<String> keys = System.getenv().keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String key = i.next();
			String val = System.getenv(key);
			if (val == null){
				val = "";
			}

			// With OS value 1 only the %KEY% form is replaced; otherwise ${KEY} first, then bare
			// $KEY only when no identifier character follows, so with HOME=/h "$HOME/x" becomes
			// "/h/x" but "$HOMEX" is left alone. quoteReplacement keeps any $ or backslash in the
			// value literal.
			if(SystemUtils.OS == 1){
				in = in.replace("%"+key+"%", val);	
			}else{
				in = in.replace("${"+key+"}", val);	
				in = in.replaceAll("\\$"+Pattern.quote(key)+"(?![A-Za-z0-9_])", Matcher.quoteReplacement(val));
			}	
		}

		return in;
	}
	
	public static void deleteDirectoryRecursive (String dirPath) throws IOException{		
		
		File dir = new File(dirPath);
		
		// A missing path or a plain file is a silent no-op.
		if(dir.exists() && dir.isDirectory()){
			// состряпаем список файлов:
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++){
				// Get canonical path of file or directory
				String canonicalPath = files[i].getCanonicalPath();
				// Symbolic links are removed as links and never descended into, so recursion stays
				// under dirPath.
				if(files[i].isFile() || Files.isSymbolicLink(files[i].toPath())){
					 boolean b = files[i].delete();
					 if(!b){
						 throw new IOException("Can't delete file "+canonicalPath);
					 }
				}
				else{
					deleteDirectoryRecursive(canonicalPath);
				}
			}
		 
			// delete only succeeds on an empty directory, which is why every child is removed
			// first.
			boolean b = dir.delete();
			if(!b){
				 throw new IOException("Can't delete directory "+dir.getCanonicalPath());					 
			}
		}		

	}
	
	public static List<File> getPathsRecursive (String dirPath) throws IOException {
		
		List<File> toCollect = new LinkedList<File>();
		
		File dir = new File(dirPath);
		
		// The directory itself comes first, then its files and, depth-first, each subdirectory's
		// own list, in listFiles order.
		if(dir.exists() && dir.isDirectory()){
			toCollect.add(dir);
			// состряпаем список файлов:
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++){
				if(files[i].isFile()){					
					 toCollect.add(files[i]);
				}
				else{
					 toCollect.addAll(getPathsRecursive(files[i].getCanonicalPath()));
				}
			}					 

		}		
		
		return toCollect;
	}
	
	/**
	 * Each run of matching characters becomes one underscore, e.g. "a<>b c" becomes "a_b_c".
	 */
	public static String invalidFileNameChars_regex = "[\"/*?<>:\\\\|@',;!% =]+";
	
	public static String getValidFileName(String name){					
		return name.replaceAll(FileUtils.invalidFileNameChars_regex,"_");
	}
	
	public static String readFile(File file) throws IOException{
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		
		try{
			fr = new FileReader(file);
			br = new BufferedReader(fr);			
			// Lines are rejoined with '\n', so CRLF endings become '\n' and a trailing newline is
			// dropped.
			while((line = br.readLine()) != null){
				if (!first){
					sb.append('\n');
				}
				first = false;
				sb.append(line);
			}			
		}
		catch(FileNotFoundException e0){}
		finally{
			if(br != null){try{br.close();}catch(Throwable e0){}}
			if(fr != null){try{fr.close();}catch(Throwable e0){}}
		}
		
		return sb.toString();
	}
	
	public static List<String> readFileAsList(File file) throws IOException{
		
		List<String> lines = new LinkedList<String>();
		
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		
		try{
			fr = new FileReader(file);
			br = new BufferedReader(fr);			
			while((line = br.readLine()) != null){				
				lines.add(line);
			}			
		}
		catch(FileNotFoundException e0){}
		finally{
			if(br != null){try{br.close();}catch(Throwable e0){}}
			if(fr != null){try{fr.close();}catch(Throwable e0){}}
		}
		
		return lines;
	}

	public static void writeFileAsList(File file, List<String> lines) throws IOException{
		
		FileOutputStream fos = null;
		
		try {
			
			// The false flag truncates the file; each line, including the last, is written in the
			// default charset followed by '\n'.
			fos = new FileOutputStream(file, false);

			String line = null;
			Iterator<String> i = lines.iterator();
			while(i.hasNext()){
				line = i.next();
				fos.write(line.getBytes());
				fos.write('\n');
			}
		}
		catch(FileNotFoundException e0){throw e0;}
		finally {

			if (fos != null) {
				try {
					fos.close();
				}
				catch (Throwable e0) {
				}
			}	
		}		
	}
}
