package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An event-driven parser for an INI-like template format with [sections], key = value lines, {}
 * nesting, '#' comments and include/includedir commands. Characters arrive through write from the
 * decoder, one at a time.
 */
public final class TemplateParser implements CharSink
{
	private static final int		BUFFER_SIZE	= 1024;

	private static final int		
	STATE_IDLE         = 0,
	STATE_SECTION      = 1,
	STATE_AFTER_SECTION = 2,    // after '[...]'
	STATE_KEY          = 3,
	STATE_AFTER_KEY    = 4,
	STATE_VALUE        = 5,
	STATE_COMMENT      = 6,
	STATE_COMMENT_LINE = 7,
	STATE_COMMAND      = 8,
	STATE_INCLUDE_FILE = 9,
	STATE_INCLUDE_DIR  = 10,
	STATE_SKIP_COMMAND = 11;

	private int						state;
	private CallbackSink			handler;
	private ChunkedTextDecoder		decoder;
	private StringBuffer			token;
	private int						sectionIndex;

	private ArrayList<String>	includePaths;
	private boolean			inEscape	= false;
	private String			tagName		= "";

	public TemplateParser (CallbackSink handler)
	{
		this.handler = handler;
		// The decoder turns bytes into chars and calls back write on this parser.
		decoder = new ChunkedTextDecoder(BUFFER_SIZE, this);
		state = STATE_IDLE;
		// -1 means no section has been opened yet.
		sectionIndex = -1;
		token = new StringBuffer(100);
	}

	public void addIncludePath (String path)
	{
		if (includePaths == null)
			includePaths = new ArrayList<String>();

		includePaths.add(path);
	}

	public void parseFile (String fileName)
		throws Exception 
	{
		File file = new File(fileName);
		if (file.exists() == false || file.isFile() == false)
			fail("Unable to open the file '" + fileName + "'");
		
		// The folder of the top-level file becomes an include path, so bare names in include
		// commands are found next to it.
		String absPath = new File(fileName).getCanonicalFile().getParent();
		if (absPath != null && absPath.length() > 0)
			addIncludePath(absPath);						
		
		openAndParse(fileName);
	}

	public void parseStream (InputStream is)
		throws Exception 
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		int read = -1;
		// Reading continues until -1; a read of 0 bytes is passed on harmlessly.
		while ((read = is.read(buffer)) > -1) 
		{
			decoder.decode(buffer, 0, read);
		}

		// Si despues de verificar el estado todavia hay algo en el token 
		// de error
		if (token.length() > 0) 
		{
			switch (state) 
			{
			case STATE_INCLUDE_FILE:
			case STATE_INCLUDE_DIR:
				// A command on the last line, with no line break, is still carried out.
				processChar('\n');
				break;
			case STATE_VALUE:
				// Si se trata de un valor 'basura' sin terminar, lo tomo como 
				// valido para que no se pierda la información allí contenida.
				notifyValue (token.toString());
				token.setLength(0);
				state = STATE_AFTER_SECTION;
			}
		}
		// si no tuve section terminate en '}', entonces termino de forma 
		// forzosa ...
		if (sectionIndex > -1)
			notifySectionEnd();
	}

	public void openAndParse (String filePath)
		throws Exception 
	{
		FileInputStream input = new FileInputStream(filePath);
		try 
		{
			parseStream(input);
		}
		finally 
		{
			input.close();
		}
	}

	public void processChar (char ch)
		throws Exception 
	{
		switch (state) 
		{
			// Idle
			case STATE_IDLE:
				if ( isBlank(ch) )
					// Omit blanks
					break;
				if ( '[' == ch ) 
				{
					state = STATE_SECTION;
					break;
				}
				if ( '#' == ch ) 
				{
					// Start a comment line
					state = STATE_COMMENT;
					break;
				}
				token.append(ch);
				// Any other first character in the idle state starts a command word, such as
				// include.
				state = STATE_COMMAND;    // Read a command
				break;
			case STATE_SECTION:

				if ( ']' == ch )
				{
					// Opening a new [section] first closes the previous one, so sections never
					// nest through brackets.
					if (sectionIndex > -1)
						notifySectionEnd ();
					sectionIndex++;						
					// Se termino la seccion. Tomo la seccion que vaya
					notifySection(token.toString());							
					token.setLength(0);
					state = STATE_AFTER_SECTION;
					break;
				}
				token.append(ch);
				break;
				
			case STATE_AFTER_SECTION:
				
				if ( isBlank(ch) )
					// Omit blanks
					break;
				
				// '#' begins a comment only when no key has been started.
				if ( '#' == ch && token.length() == 0)
				{
					state = STATE_COMMENT_LINE;
					break;
				}
				
				if ( '[' == ch ) {
					//Si encontro otra seccion, termino esta, y leo la siguiente
					state = STATE_SECTION;
					break;
				}
				
				if ( '}' == ch ) {
					//Termina el hijo, asi que cierro el nodo.
					notifySectionEnd();
					state = STATE_AFTER_SECTION;
					break;
				}
				
				token.append(ch);
				state = STATE_KEY;
				break;
				
			case STATE_KEY:
				// A key must be followed by '=' on the same line.
				if ( isEol ( ch ))
					fail("Invalid format. It expects no EOL in tag name.");
				
				if ( '=' == ch ) 
				{
					//Se termino el nombre del tag.
					notifyKey (token.toString());				
					token.setLength(0);
					state = STATE_VALUE;
					break;
				}
				
				if ( isSpaceOrTab( ch ) ) 
				{
					// Terminio el nombre del tag.
					notifyKey(token.toString());
					token.setLength(0);
					state = STATE_AFTER_KEY;
					break;
				}
				
				token.append(ch);
				break;
			case STATE_AFTER_KEY: // Expect '='
				if ( isSpaceOrTab( ch ) ) 
					break;
				if ( '=' == ch ) {
					state = STATE_VALUE;
					break;
				}
				fail ("Invalid format. It expects a '=' but found '" + ch + "'. Tag is: " + tagName);
				break;
			case STATE_VALUE:
				// Leading spaces and tabs of a value are skipped, but inner and trailing ones are
				// kept.
				if ( isSpaceOrTab( ch ) && token.length() == 0)
					break;
				
				// Si encontro una apertura de seccion '{' pero apareciendo inmediatamente
				// despues del caracter '%' lo considero pertenciente al token
				if ( '{' == ch )
				{
					// Verifico si viene del escape.
					if (token.length() > 0 && '%' == token.charAt(token.length() - 1))
					{
						inEscape = true;
						token.append(ch);
						break;
					}
					
					//Si viene una '{' no escapeada, indica un nuevo triplete
					notifySection (null);
					state = STATE_AFTER_SECTION;
					break;
				}
				
				// Si encontro el cierre de una seccion, entonces fucncionara como comma 
				// o cierre de llave de la misma
				if ( '}' == ch ) 
				{
					if ( inEscape )
					{
						token.append(ch);
						inEscape = false;
						break;
					}
					//Se terminó, cuando hay un } sin %.
					// POdra ser un cierre de Hijo o en su defecto el cierre del padre.
					// En el caso del padre, notificará el cierre, y lo mismo si es el
					// de un hijo
					notifyValue(token.toString());
					token.setLength(0);
					notifySectionEnd();
					state = STATE_AFTER_SECTION;
					break;
				}
				
				if ( isEol( ch ) ) 
				{					
					// Indica el final de un triplete Key-value
					notifyValue(token.toString());
					token.setLength(0);
					state = STATE_AFTER_SECTION;
					break;
				}
				
				token.append(ch);
				break;
				
			case STATE_COMMENT:
				if ( isEol( ch ) ) 
					state = STATE_IDLE;
				break;
				
			case STATE_COMMENT_LINE:
				if ( isEol( ch ) ) 
					state = STATE_AFTER_SECTION;
				break;
				
			case STATE_COMMAND:
				
				if ( isSpaceOrTab( ch ) ) 
				{
					String command = token.toString ();
					token.setLength(0);
					// Command names are matched case-insensitively; an unknown command skips the
					// rest of the line.
					if ( command.equalsIgnoreCase("includedir") )
						state = STATE_INCLUDE_DIR;
					else if ( command.equalsIgnoreCase("include") )
						state = STATE_INCLUDE_FILE;
					else
						state = STATE_SKIP_COMMAND;
					break;
				}
				
				// A command word ended by a line break, with no argument, is always an error.
				if ( isEol( ch ) )
					fail("Invalid 'include' command. It expects a filename.");
				
				token.append(ch);
				break;
			case STATE_INCLUDE_FILE:
				// terminate by any line break
				if ( isEol( ch ) ) 
				{
					String file = token.toString ();
					token.setLength(0);
					includeFile(file);
					state = STATE_IDLE;
					break;
				}
				token.append(ch);
				break;
			case STATE_INCLUDE_DIR:
				// terminate by any line break
				if ( isEol( ch ) ) 
				{
					String directory = token.toString ();
					token.setLength(0);
					includeDir(directory);
					state = STATE_IDLE;
					break;
				}
				token.append(ch);
				break;
								
			case STATE_SKIP_COMMAND:
				// Por ahora un comando desconocido se lleva al final de la linea.
				// (no importa si termino en |, \ o cualquier otro caracter)
				if (isEol (ch))
					state = STATE_AFTER_SECTION;
				break;
								
			default:

		}
	}

	@Override
	public void write (char[] buf, int start, int end)
		throws Exception 
	{
		if (buf != null) 
		{
			for (int i = start; i < end; i++) 
			{
				processChar(buf[i]);
			}
		}
	}

	/**
	 * Parser events map to handler callbacks: section to onWarning, key to onProgress, value to
	 * onFailure, and section end to onComplete.
	 */
	private void notifySection (String section)
	{
		if (handler != null)
			handler.onWarning (section);
	}

	private void notifySectionEnd ()
	{
		if (handler != null)
			handler.onComplete ();
	}

	
	private void notifyKey (String key)
	{
		if (handler != null) 
		{
			handler.onProgress(key);
			// tagName is kept only for error messages, and only while a handler is set.
			tagName = key;
		}
	}

	private void notifyValue (String value)
	{
		if (handler != null)
			handler.onFailure (value);
	}

	private void includeFile (String path)
		throws Exception 
	{		
		File targetFile = new File(path);
		String fileName = targetFile.getName();			
		
		// A bare file name is looked up in the include paths
		if ( StringUtil.isEmpty(targetFile.getParent()) && includePaths != null )
		{
			for (int i = 0; i < includePaths.size(); i++) 
			{					
				File file = new File(StringUtil.combinePath(includePaths.get(i), fileName));
				if ( file.exists() ) 
				{
					targetFile = file;
					break;
				}
			}
		}		
		
		// A file that cannot be found is skipped without an error.
		if ( targetFile.exists() ) 
		{
			try
			{
				TemplateParser subParser = createSubParser();				
				subParser.openAndParse(targetFile.getPath());			
			}
			finally
			{
				// The state is reset even if the nested parse throws.
				state = STATE_IDLE;
			}
		}
	}

	private void includeDir (String path)
		throws Exception 
	{
		File dir = new File(path);
		if ( dir.exists() && dir.isDirectory() ) 
		{
			String[] files = dir.list();
			if (files != null) 
			{
				for (int i = 0; i < files.length; i++) 
				{
					// Every file in the directory is passed to includeFile in the order list()
					// returns; subfolders are skipped.
					File entry = new File(dir, files[i]);
					if ( entry.isFile() )
						includeFile(entry.getPath());
				}
			}
		}
	}

	private TemplateParser createSubParser()
	{
		TemplateParser subParser = new TemplateParser(handler);
		// The include path list is shared, so include paths added by a nested file are visible to
		// its parent.
		subParser.includePaths = includePaths;
		return subParser;
	}
	
	private static void fail (String msg)
		throws Exception 
	{
		throw new Exception(msg);
	}
	
	private static boolean isBlank (char ch) 
	{
		return isSpaceOrTab( ch ) || isEol( ch );
	}
	
	private static boolean isSpaceOrTab (char ch) 
	{
		return ' ' == ch || '\t' == ch;
	}
	
	private static boolean isEol (char ch)
	{
		return '\r' == ch || '\n' == ch;
	}
}
