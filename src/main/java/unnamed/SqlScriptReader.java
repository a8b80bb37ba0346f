/*
 * Turns a SQL script into a list of statements in two passes. readScriptText drops comment lines,
 * blank lines and block regions, and joins the remaining trimmed lines with single spaces.
 * splitStatements then cuts that text at semicolons outside single-quoted strings.
 * readStatementsFromAsset opens the asset and closes its stream in a finally block, even when
 * reading fails.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SqlScriptReader {
	/**
	 * Reads in a sql script from an asset, strips comments and splits it on semicolons.
	 * @param fileName Path relative to assets directory
	 * @param assetManager An AssetManager
	 * @return List of sql ready for execution, with white space trimmed.
	 * @throws IOException
	 */
	public static List<String> readStatementsFromAsset(String fileName, AssetManager assetManager) throws IOException{
		InputStream is = assetManager.open(fileName);
		try {
			return readStatements(is);
		} finally {
			is.close();
		}
	}

	public static List<String> readStatements(InputStream inputStream) throws IOException {
		return splitStatements(readScriptText(inputStream), ';');
	}

	private static String readScriptText(InputStream inputStream) throws IOException {
		StringBuilder scriptText = new StringBuilder();
		InputStreamReader reader = new InputStreamReader(inputStream);
		try {
			BufferedReader bufferedReader = new BufferedReader(reader);
			String openBracketType = null;
			try {
				String line;
				while((line = bufferedReader.readLine()) != null) {
					line = line.trim();
					//Handle block comments and braces
					if(openBracketType == null) {
						if(line.startsWith("/*")) {
							if(!line.endsWith("*/")) {
								openBracketType = "/*";
							}
							continue;
						} else if(line.startsWith("{")) {
							if(!line.endsWith("}")) {
								openBracketType = "{";
							}
							continue;
						}
					} else {
						if(openBracketType.equals("/*")) {
							if(line.endsWith("*/")) {
								openBracketType = null;
							}
						} else if(openBracketType.equals("{")) {
							if(line.endsWith("}")) {
								openBracketType = null;
							}
						}
						continue;
					}

					if(line.startsWith("--") || line.equals("")) {
						continue;
					} else {
						// The leading space keeps joined lines apart. For example, "CREATE TABLE
						// t" and "(a INT);" become " CREATE TABLE t (a INT);".
						scriptText.append(" ");
						scriptText.append(line);
					}
				}
			} finally {
				bufferedReader.close();
			}
		} finally {
			reader.close();
		}
		return scriptText.toString();
	}


	/**
	 * Each single quote toggles inString, so a doubled quote '' leaves the state unchanged.
	 * Delimiters are dropped, two adjacent delimiters yield no empty statement, and text after the
	 * last delimiter still becomes a statement.
	 */
	private static List<String> splitStatements(String scriptText, char delimiter) {
		List<String> statements = new ArrayList<String>();
		StringBuilder statementBuilder = new StringBuilder();
		char[] scriptCharacters = scriptText.toCharArray();
		boolean inString = false;

		for(int i = 0 ; i < scriptText.length() ; i++) {
			if(scriptCharacters[i] == '\'') {
				inString = !inString;
			}
			if((scriptCharacters[i] == delimiter) && !inString) {
				if(statementBuilder.length() > 0) {
					statements.add(statementBuilder.toString().trim());
					statementBuilder = new StringBuilder();
				}
			} else {
				statementBuilder.append(scriptCharacters[i]);
			}
		}
		if(statementBuilder.length() > 0) {
			statements.add(statementBuilder.toString().trim());
		}
		return statements;
	}
}
