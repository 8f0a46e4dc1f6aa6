/*
 * Converts between JSON object trees and text through a writer and a parser that are loaded by
 * class name at run time, so no JSON library is needed at compile time. Each call builds a fresh
 * instance through the class's public no-argument constructor. String, file, stream and line-list
 * inputs all lead to one of the private or public parse helpers. The typed wrappers then cast the
 * result to List or Map.
 */
package solvedex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * will use a third-party JSON writer if it's provided in the classpath but this can only be done by name
 * -> no compile-time dependency 
 */
public final class JSONUtils {

	/**
	 * Read on every call, so reassigning it changes later calls. The named class must implement
	 * BiConsumer<Object, Writer>.
	 */
	public static String WRITER_CLASSNAME = "com.vaultagemedia.io.json.impl.JSONWriterWrapper" ;
	public static String READER_CLASSNAME = "com.vaultagemedia.io.json.impl.JSONParserToObjectWrapper" ;
	
	
	@SuppressWarnings("unchecked")
	private static BiConsumer<Object, Writer> newWriter() throws Exception {
		// Throws ClassNotFoundException if the class is not on the classpath, and
		// ClassCastException if it is not a BiConsumer. The generic types are not checked.
		return (BiConsumer<Object, Writer>) Class.forName(WRITER_CLASSNAME).getConstructor().newInstance() ;		
	}
	
	@SuppressWarnings("unchecked")
	private static Function<Reader, Object> newReader() throws Exception {
		return (Function<Reader, Object>) Class.forName(READER_CLASSNAME).getConstructor().newInstance() ;		
	}
	
	
	public static void store(Object json, Writer out) throws Exception {
		BiConsumer<Object, Writer> writer = newWriter() ;
		writer.accept(json, out) ;
	}
	
	
	public static void store(Object json, File f) throws Exception {
		// Creates or truncates the file and uses the platform default charset. The finally block
		// closes it even when writing throws.
		PrintWriter out = new PrintWriter(f) ;
		try {
			store(json,out) ;
		} finally {
			out.close() ;
		}
	}
	
	
	public static String toString(Object json) throws Exception {
		
		BiConsumer<Object, Writer> writer = newWriter() ;
		
		 ByteArrayOutputStream out = new ByteArrayOutputStream() ;
		 // The writer encodes with the default charset, and out.toString() decodes with the same
		 // charset. The flush is needed because buffered characters would otherwise be missing
		 // from the result.
		 OutputStreamWriter bw = new OutputStreamWriter(out) ;
		 
		 writer.accept(json,bw) ;
		 bw.flush() ;
		 return out.toString() ;
	}
	
	
	private static Object _stringToJSON(String str) throws Exception {
		// The string is encoded and decoded as UTF-8.
		InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(str.getBytes("UTF-8")), "UTF-8") ;
		try {
			Function<Reader, Object> parser = newReader() ;
		
			
			return parser.apply(isr) ;
		}
		finally {
			isr.close() ;
		}
	}
	
	
	private static Object _fileToJSON(File f) throws Exception {
		FileReader isr = new FileReader(f) ;
		try {
	
			Function<Reader, Object> parser = newReader() ;
			
			return parser.apply(isr) ;
		}
		finally {
			isr.close() ;
		}
	}
	
	
	/**
	 * The stream is never closed here, so the caller still owns it.
	 */
	public static Object _streamToJSON(InputStream in) throws Exception {
		Function<Reader, Object> parser = newReader() ;
		return parser.apply(new InputStreamReader(in)) ;
	}
	

	
	
	
	public static List stringToJSONArr(String str) throws Exception {
		// Throws ClassCastException if the parsed top level is not a List, for example when it is
		// a JSON object.
		return (List) _stringToJSON(str) ;
	}

	/**
	 * Lines are joined with no separator, so "[1" and "2]" become "[12]" rather than "[1,2]".
	 */
	public static List listToJSONArr(List<String> lines) throws Exception {
		StringBuilder line = new StringBuilder() ;
		for (String s : lines)
			line.append(s) ;
		return stringToJSONArr(line.toString()) ;
	}
	
	public static List fileToJSONArr(File f) throws Exception {
		return (List) _fileToJSON(f) ;
	}
	public static List streamToJSONArr(InputStream in) throws Exception {
		return (List) _streamToJSON(in) ;
	}
	
	
	
	public static Map stringToJSONObj(String str) throws Exception {
		return (Map) _stringToJSON(str) ;		
	}
	
	public static Map listToJSONObj(List<String> lines) throws Exception {
		StringBuilder line = new StringBuilder() ;
		for (String s : lines)
			line.append(s) ;
		return stringToJSONObj(line.toString()) ;
	}
	
	
	public static Map fileToJSONObj(File f) throws Exception {
		return (Map) _fileToJSON(f) ;		
	}
	public static Map streamToJSONObj(InputStream in) throws Exception {
		return (Map) _streamToJSON(in) ;		
	}
	
	
	
}
