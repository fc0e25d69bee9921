/*
 * Command-line entry point that imports an .argus file into an empty BaseArgusManager through
 * ArgusIO. It then writes the HTML report as UTF-8 to the output path, creating missing parent
 * directories. The report title is the input file name without its .argus suffix.
 */
package com.cyteto.argus.ui;

import com.cyteto.argus.base.BaseArgusManager;
import com.cyteto.argus.io.ArgusIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Generates a static HTML report for an {@code .argus} definition file.
 */
public class ArgusHtmlReportMain {

	public static void main( String[] args ) throws Exception {

		if( args.length < 2 ) {
			System.err.println( "Usage: ArgusHtmlReportMain <file.argus> <output.html>" );
			System.exit( 1 );
		}

		File argusFile  = new File( args[ 0 ] );
		File outputFile = new File( args[ 1 ] );

		if( !argusFile.exists() ) {
			System.err.println( "Argus file not found: " + argusFile.getAbsolutePath() );
			System.exit( 1 );
		}

		BaseArgusManager manager = new BaseArgusManager() {};
		ArgusIO.importFrom( argusFile, manager );

		// For example, "rules.argus" gives "rules"; "a.argus.bak" is unchanged because the pattern
		// is anchored at the end.
		String title = argusFile.getName().replaceFirst( "\\.argus$", "" );

		File outputDir = outputFile.getParentFile();
		if( outputDir != null ) {
			outputDir.mkdirs();
		}
		// try-with-resources flushes and closes the file before the path is printed.
		try( PrintWriter out = new PrintWriter(
				new OutputStreamWriter( new FileOutputStream( outputFile ), StandardCharsets.UTF_8 ) ) ) {
			ArgusHtmlReport.render( manager, title, out );
		}

		System.out.println( "Report: file://" + outputFile.getAbsolutePath() );
	}

}
